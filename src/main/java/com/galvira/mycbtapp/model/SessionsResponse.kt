/*
 * Wraps a status flag, message and session list, each with a default.
 */
package com.galvira.mycbtapp.model

data class SessionsResponse(
    val success: Boolean = false,
    val message: String = "",
    val sessions: List<JambSession> = emptyList()
)
