/*
 * Models the server's reply to a submitted exam, with answer counts, score, percentage and
 * per-subject results.
 */
package com.galvira.mycbtapp.screens

internal data class SubmitExamServerResponse(
    val success: Boolean = false,
    val message: String = "",
    val resultId: String? = null,
    val studentId: String? = null,
    val phoneNumber: String? = null,
    val sessionId: Int = 0,
    val totalQuestions: Int = 0,
    val answered: Int = 0,
    val correct: Int = 0,
    val wrong: Int = 0,
    val unanswered: Int = 0,
    val score: Int = 0,
    val percentage: Double = 0.0,
    val completedAt: String? = null,
    val subjects: List<SubmitExamSubjectResult> = emptyList()
)
