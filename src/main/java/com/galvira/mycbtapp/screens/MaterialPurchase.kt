/*
 * Holds an exam, its chosen subjects and the amount together.
 */
package com.galvira.mycbtapp.screens

data class MaterialPurchase(
    val exam: String,
    val subjects: List<String>,
    val amount: Int
)
