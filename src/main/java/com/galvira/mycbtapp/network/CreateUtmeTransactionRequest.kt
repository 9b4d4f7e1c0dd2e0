/*
 * Pairs buyer contact details with a list of candidate entries for one request.
 */
package com.galvira.mycbtapp.network

data class CreateUtmeTransactionRequest(
    val buyerPhone: String,
    val buyerName: String,
    val buyerEmail: String,
    val candidates: List<UtmeTransactionCandidateRequest>
)
