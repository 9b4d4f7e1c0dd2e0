/*
 * Holds one candidate's transaction record: identity, contact, amount, payment status and PIN
 * status. Every field has a default, and pin stays null instead of empty.
 */
package com.galvira.mycbtapp.network

data class UtmeTransactionCandidateResponse(
    val candidateId: String = "",
    val profileCode: String = "",
    val candidateName: String = "",
    val candidateEmail: String = "",
    val candidateContact: String = "",
    val registrationType: String = "",
    val amount: Double = 0.0,
    val paymentStatus: String = "",
    val pinStatus: String = "",
    val pin: String? = null
)
