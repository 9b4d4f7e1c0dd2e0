/*
 * Holds a questions response, with every field defaulting to false, empty or zero when not given.
 */
package com.galvira.mycbtapp.screens

internal data class QuestionsApiResponse(
    val success: Boolean = false,
    val message: String = "",
    val sessionId: String = "",
    val totalQuestions: Int = 0,
    val questions: List<JambQuestion> = emptyList()
)
