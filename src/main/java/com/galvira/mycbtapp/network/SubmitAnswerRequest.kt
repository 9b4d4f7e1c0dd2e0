/*
 * Pairs a question ID with an answer string; neither has a default.
 */
package com.galvira.mycbtapp.network

data class SubmitAnswerRequest(
    val questionId: String,
    val answer: String
)
