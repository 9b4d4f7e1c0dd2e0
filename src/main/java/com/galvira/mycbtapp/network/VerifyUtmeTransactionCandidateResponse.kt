/*
 * Describes one candidate inside a UTME transaction verification result as immutable values, each
 * with a default.
 */
package com.galvira.mycbtapp.network

/**
 * Only pin is nullable; every other field falls back to an empty string or 0.0.
 */
data class VerifyUtmeTransactionCandidateResponse(
    val candidateId: String = "",
    val profileCode: String = "",
    val candidateName: String = "",
    val candidateEmail: String = "",
    val candidateContact: String = "",
    val registrationType: String = "",
    val amount: Double = 0.0,
    val paymentReference: String = "",
    val paymentStatus: String = "",
    val pinStatus: String = "",
    val pin: String? = null
)
