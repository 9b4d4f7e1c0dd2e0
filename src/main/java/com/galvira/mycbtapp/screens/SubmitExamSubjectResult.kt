/*
 * Value record of one subject's counts, score and percentage; every field defaults to zero or
 * empty.
 */
package com.galvira.mycbtapp.screens

internal data class SubmitExamSubjectResult(
    val subject: String = "",
    val totalQuestions: Int = 0,
    val answered: Int = 0,
    val correct: Int = 0,
    val wrong: Int = 0,
    val unanswered: Int = 0,
    val score: Int = 0,
    val percentage: Double = 0.0
)
