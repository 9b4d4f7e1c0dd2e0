package com.galvira.mycbtapp.network

/**
 * Body of POST create_pin_checker_transaction.php.
 */
data class CreatePinCheckerTransactionRequest(
    val buyerPhone: String,
    val buyerName: String,
    val buyerEmail: String,
    val examType: String,
    val quantity: Int
)
