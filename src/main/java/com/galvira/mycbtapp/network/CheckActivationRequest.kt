package com.galvira.mycbtapp.network

/**
 * Body of POST check_activation.php: the student and device that activate_pin.php activated,
 * without the PIN.
 */
data class CheckActivationRequest(
    val phoneNumber: String,
    val deviceId: String,
    val studentId: String
)
