/*
 * Shows the long try-later toast used when probing the update URL throws.
 */
package com.galvira.mycbtapp.screens

import android.content.Context
import android.widget.Toast

internal fun showUnavailable(context: Context) {
    Toast.makeText(
        context,
        "Download is not available at the moment. Please try again later.",
        Toast.LENGTH_LONG
    ).show()
}
