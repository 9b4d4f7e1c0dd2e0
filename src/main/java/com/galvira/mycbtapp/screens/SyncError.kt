/*
 * Value record tying an exam and session to an HTTP code and server message.
 */
package com.galvira.mycbtapp.screens

internal data class SyncError(
    val examName: String,
    val examType: String,
    val sessionId: Int,
    val httpCode: Int,
    val serverMessage: String
)
