/*
 * Immutable value holder for one study session's identity, text, counts and status.
 */
package com.galvira.mycbtapp.screens

data class StudySession(
    val sessionId: String,
    val sessionNumber: Int,
    val title: String,
    val description: String,
    val subjectCount: Int,
    val topicCount: Int,
    val status: String
)
