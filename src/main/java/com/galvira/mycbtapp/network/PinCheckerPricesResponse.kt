/*
 * Wraps the price list with a success flag, message and count.
 */
package com.galvira.mycbtapp.network

data class PinCheckerPricesResponse(
    val success: Boolean = false,
    val message: String = "",
    val count: Int = 0,
    val prices: List<PinCheckerPrice> = emptyList()
)
