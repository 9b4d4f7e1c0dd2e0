/*
 * Describes one exam session. Every field has a default, and subjects is stored as text, not as a
 * number.
 */
package com.galvira.mycbtapp.model

data class JambSession(
    val sessionNumber: Int = 0,
    val examType: String = "JAMB",
    val sessionName: String = "",
    val subjects: String = "4",
    val totalQuestions: Int = 0,
    val durationMinutes: Int = 0,
    val startDate: String = "",
    val status: String = "",
    val isAvailable: Boolean = false
)
