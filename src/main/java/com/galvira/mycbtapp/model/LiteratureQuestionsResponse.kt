/*
 * Carries a question list, a separately stored count, a flag and a message.
 */
package com.galvira.mycbtapp.model

data class LiteratureQuestionsResponse(
    val success: Boolean = false,
    val message: String = "",
    val count: Int = 0,
    val questions: List<LiteratureQuestion> = emptyList()
)
