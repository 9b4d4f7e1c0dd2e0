/*
 * Holds the result of creating a UTME transaction: buyer contact details, candidate count, total
 * amount in a currency, payment and PIN status, and per-candidate entries.
 */
package com.galvira.mycbtapp.network

data class CreateUtmeTransactionResponse(
    val success: Boolean = false,
    val message: String = "",
    val transactionId: String? = null,
    val buyerPhone: String? = null,
    val buyerName: String? = null,
    val buyerEmail: String? = null,
    val candidateCount: Int = 0,
    val totalAmount: Double = 0.0,
    val currency: String = "NGN",
    val paymentStatus: String? = null,
    val pinStatus: String? = null,
    val candidates: List<UtmeTransactionCandidateResponse> = emptyList()
)
