/*
 * Carries the five details needed to create a student.
 */
package com.galvira.mycbtapp.network

data class CreateStudentRequest(
    val fullName: String,
    val phoneNumber: String,
    val email: String,
    val gender: String,
    val stateOfLocation: String
)
