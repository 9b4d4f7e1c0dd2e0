/*
 * Bundles a student's ID, phone number, session ID and answers; every field is required.
 */
package com.galvira.mycbtapp.network

data class SubmitResultRequest(
    val studentId: String,
    val phoneNumber: String,
    val sessionId: Int,
    val answers: List<SubmitAnswerRequest>
)
