/*
 * Holds a payment's student details, exam, subjects and integer amount, none with defaults.
 */
package com.galvira.mycbtapp.model

data class MaterialPaymentRequest(
    val studentId: String,
    val studentName: String,
    val phone: String,
    val email: String,
    val exam: String,
    val subjects: String,
    val amount: Int
)
