/*
 * Holds one subject's answer counts, score and percentage, with every field defaulting to empty or
 * zero.
 */
package com.galvira.mycbtapp.screens

internal data class ResultSubjectPerformance(
    val subject: String = "",
    val totalQuestions: Int = 0,
    val answered: Int = 0,
    val correct: Int = 0,
    val wrong: Int = 0,
    val unanswered: Int = 0,
    val score: Int = 0,
    val percentage: Double = 0.0
)
