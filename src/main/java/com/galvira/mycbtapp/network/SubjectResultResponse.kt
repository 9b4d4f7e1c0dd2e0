/*
 * Carries one subject's result counts, score and percentage, each defaulting to zero, with an
 * empty subject.
 */
package com.galvira.mycbtapp.network

data class SubjectResultResponse(
    val subject: String = "",
    val totalQuestions: Int = 0,
    val answered: Int = 0,
    val correct: Int = 0,
    val wrong: Int = 0,
    val unanswered: Int = 0,
    val score: Int = 0,
    val percentage: Double = 0.0
)
