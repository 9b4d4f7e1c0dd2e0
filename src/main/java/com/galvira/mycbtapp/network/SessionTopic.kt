/*
 * Holds one session topic; each field defaults to zero or empty.
 */
package com.galvira.mycbtapp.network

data class SessionTopic(
    val sessionId: Int = 0,
    val subject: String = "",
    val subjectCode: String = "",
    val topicNo: Int = 0,
    val topic: String = ""
)
