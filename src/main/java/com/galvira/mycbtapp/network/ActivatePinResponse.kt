/*
 * Reply to PIN activation, with optional id and timestamp defaulting to null.
 */
package com.galvira.mycbtapp.network

data class ActivatePinResponse(
    val success: Boolean,
    val message: String,
    val studentId: String? = null,
    val activatedAt: String? = null
)
