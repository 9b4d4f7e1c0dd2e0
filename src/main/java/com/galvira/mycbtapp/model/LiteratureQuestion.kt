/*
 * Holds one multiple-choice question: its text, four options, correct answer and explanation,
 * placed by chapter and number.
 */
package com.galvira.mycbtapp.model

data class LiteratureQuestion(
    val questionId: Int = 0,
    val chapterNo: Int = 0,
    val questionNo: Int = 0,
    val question: String = "",
    val optionA: String = "",
    val optionB: String = "",
    val optionC: String = "",
    val optionD: String = "",
    val correctAnswer: String = "",
    val explanation: String = "",
    val status: String = ""
)
