/*
 * Acts on the update probe's status code. A 2xx code opens the URL in a viewing activity, and any
 * other code shows a try-later toast.
 */
package com.galvira.mycbtapp.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

internal fun showDownloadResult(
    responseCode: Int,
    updateUrl: String,
    context: Context
) {
    if (responseCode in 200..299) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
        // startActivity throws when, for example, no app can handle the URL, and that case is
        // reported as a toast.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Unable to open the download.", Toast.LENGTH_LONG).show()
        }
    } else {
        Toast.makeText(
            context,
            "Download is not available at the moment. Please try again later.",
            Toast.LENGTH_LONG
        ).show()
    }
}
