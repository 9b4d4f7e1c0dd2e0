/*
 * Activation status reply in which success and activated are separate flags and every other field
 * is optional.
 */
package com.galvira.mycbtapp.network

data class CheckActivationResponse(
    val success: Boolean,
    val activated: Boolean,
    val phoneNumber: String? = null,
    val studentId: String? = null,
    val activatedAt: String? = null,
    val message: String? = null
)
