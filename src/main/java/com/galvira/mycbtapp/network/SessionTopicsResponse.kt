/*
 * Wraps a success flag, message and topic list, defaulting to false and empty.
 */
package com.galvira.mycbtapp.network

data class SessionTopicsResponse(
    val success: Boolean = false,
    val message: String = "",
    val topics: List<SessionTopic> = emptyList()
)
