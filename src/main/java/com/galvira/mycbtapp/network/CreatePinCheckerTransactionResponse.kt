/*
 * Result of creating a pin-checker purchase, covering buyer, exam, quantity, amounts and statuses.
 */
package com.galvira.mycbtapp.network

/**
 * Defaults let absent fields become false, empty, null, zero or NGN currency.
 */
data class CreatePinCheckerTransactionResponse(
    val success: Boolean = false,
    val message: String = "",

    val transactionId: String? = null,
    val buyerPhone: String? = null,
    val buyerName: String? = null,
    val buyerEmail: String? = null,

    val examType: String? = null,
    val quantity: Int = 0,
    val unitAmount: Double = 0.0,
    val totalAmount: Double = 0.0,
    val currency: String = "NGN",

    val paymentStatus: String? = null,
    val pinStatus: String? = null
)
