package com.galvira.mycbtapp.network

/**
 * Body of POST activate_pin.php.
 */
data class ActivatePinRequest(
    val phoneNumber: String,
    val pin: String,
    val deviceId: String,
    val studentId: String
)
