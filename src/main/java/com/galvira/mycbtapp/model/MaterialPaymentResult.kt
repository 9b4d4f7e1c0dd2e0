/*
 * Reports a payment outcome and message; authorizationUrl stays empty unless supplied.
 */
package com.galvira.mycbtapp.model

data class MaterialPaymentResult(
    val success: Boolean,
    val message: String,
    val authorizationUrl: String = ""
)
