/*
 * Sends a HEAD request to the update URL on the caller's dispatcher. It then switches to the main
 * thread and passes the status code to showDownloadResult. If any exception is thrown along the
 * way, it shows the unavailable toast instead.
 */
package com.galvira.mycbtapp.screens

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkUpdateUrl(
    updateUrl: String,
    context: Context
) {
    try {
        val connection = URL(updateUrl).openConnection() as HttpURLConnection
        // HEAD asks only for the status and headers, so no file body is downloaded here.
        connection.requestMethod = "HEAD"
        connection.connectTimeout = 10000
        connection.readTimeout = 10000
        connection.instanceFollowRedirects = true
        // A connection that fails or times out is disconnected too.
        val responseCode = try {
            connection.connect()
            connection.responseCode
        } finally {
            connection.disconnect()
        }

        withContext(Dispatchers.Main) {
            showDownloadResult(responseCode, updateUrl, context)
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showUnavailable(context)
        }
    }
}
