/*
 * Describes an exam submission: the student, the exam ids, the subjects taken and each answer
 * given.
 */
package com.galvira.mycbtapp.screens

internal data class SubmissionAnswer(
    val questionId: String,
    val answer: String
)

internal data class SubmitExamRequest(
    val studentId: String,
    val phoneNumber: String,
    val sessionId: Int? = null,
    val finalId: Int? = null,
    val mockId: Int? = null,
    val subjects: List<String>,
    val answers: List<SubmissionAnswer>
)
