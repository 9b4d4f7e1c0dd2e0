/*
 * One multiple-choice question with options and an Int correctAnswer; only explanation has a
 * default.
 */
package com.galvira.mycbtapp.model

data class LiteraturePracticeQuestion(
    val id: Int,
    val question: String,
    val options: List<String>,
    val correctAnswer: Int,
    val explanation: String = ""
)
