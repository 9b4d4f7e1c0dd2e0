/*
 * Login outcome with status and message; the student defaults to null.
 */
package com.galvira.mycbtapp.network

data class LoginStudentResponse(
    val success: Boolean = false,
    val message: String = "",
    val student: StudentData? = null
)
