/*
 * Carries the result of verifying a UTME transaction: buyer details, totals, statuses and a list
 * of per-candidate records.
 */
package com.galvira.mycbtapp.network

/**
 * With no arguments it reads as unsuccessful, with empty text, zero totals, NGN currency and no
 * candidates; candidateCount is stored, not derived from candidates.
 */
data class VerifyUtmeTransactionResponse(
    val success: Boolean = false,
    val message: String = "",
    val transactionId: String = "",
    val buyerPhone: String = "",
    val buyerName: String = "",
    val buyerEmail: String = "",
    val candidateCount: Int = 0,
    val totalAmount: Double = 0.0,
    val currency: String = "NGN",
    val paymentStatus: String = "",
    val pinStatus: String = "",
    val candidates: List<VerifyUtmeTransactionCandidateResponse> = emptyList()
)
