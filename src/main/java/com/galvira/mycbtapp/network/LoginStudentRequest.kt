/*
 * Login payload pairing a student's phone number with a device ID.
 */
package com.galvira.mycbtapp.network

data class LoginStudentRequest(
    val phoneNumber: String,
    val deviceId: String
)
