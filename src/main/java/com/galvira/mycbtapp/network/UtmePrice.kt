/*
 * Describes one price entry for a registration type, with its amount, description, status and
 * update text.
 */
package com.galvira.mycbtapp.network

data class UtmePrice(
    val priceId: Int = 0,
    val registrationType: String = "",
    val amount: Double = 0.0,
    val description: String = "",
    val status: String = "",
    val lastUpdated: String = ""
)
