/*
 * Wraps a list of price entries with a success flag, message and count.
 */
package com.galvira.mycbtapp.network

data class UtmePricesResponse(
    val success: Boolean = false,
    val message: String = "",
    val count: Int = 0,
    val prices: List<UtmePrice> = emptyList()
)
