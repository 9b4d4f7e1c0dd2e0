/*
 * Holds one question's text, answer options, correct answer and explanation.
 */
package com.galvira.mycbtapp.screens

data class LiteraturePracticeQuestion(
    val question: String,
    val options: List<String>,
    val correctAnswer: Int,
    val explanation: String
)
