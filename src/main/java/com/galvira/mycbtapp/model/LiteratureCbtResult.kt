/*
 * Stores one finished literature test on a chapter: the question totals broken into correct, wrong
 * and unanswered, plus score, percentage and completion text; each field has a default.
 */
package com.galvira.mycbtapp.model

data class LiteratureCbtResult(

    val id: Long = 0L,

    val bookTitle: String = "The Lekki Headmaster",

    val chapterNo: Int = 0,

    val chapterTitle: String = "",

    val totalQuestions: Int = 0,

    val answered: Int = 0,

    val correct: Int = 0,

    val wrong: Int = 0,

    val unanswered: Int = 0,

    val score: Int = 0,

    val percentage: Int = 0,

    val completedAt: String = ""
)
