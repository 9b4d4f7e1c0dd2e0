/*
 * Holds one price entry; every field defaults to zero or an empty string.
 */
package com.galvira.mycbtapp.network

data class PinCheckerPrice(
    val pinId: Int = 0,
    val examType: String = "",
    val amount: Double = 0.0,
    val description: String = "",
    val status: String = "",
    val lastUpdated: String = ""
)
