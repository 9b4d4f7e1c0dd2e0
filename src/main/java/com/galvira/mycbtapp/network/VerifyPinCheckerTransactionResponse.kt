/*
 * Holds the result of verifying a PIN checker transaction, with buyer, amount, payment and PIN
 * details. Every field has a default: currency falls back to NGN and pin to null.
 */
package com.galvira.mycbtapp.network

/**
 * totalAmount is stored as given and is not derived here from quantity and unitAmount.
 */
data class VerifyPinCheckerTransactionResponse(
    val success: Boolean = false,
    val message: String = "",
    val transactionId: String = "",
    val buyerPhone: String = "",
    val buyerName: String = "",
    val buyerEmail: String = "",
    val examType: String = "",
    val quantity: Int = 0,
    val unitAmount: Double = 0.0,
    val totalAmount: Double = 0.0,
    val currency: String = "NGN",
    val paymentStatus: String = "",
    val pinStatus: String = "",
    val paymentReference: String = "",
    val adminNote: String = "",
    val createdAt: String = "",
    val lastUpdated: String = "",
    val pin: String? = null
)
