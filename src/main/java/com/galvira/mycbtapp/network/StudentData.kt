/*
 * Holds one student's profile as strings, each defaulting to empty when not given.
 */
package com.galvira.mycbtapp.network

data class StudentData(
    val studentId: String = "",
    val fullName: String = "",
    val phoneNumber: String = "",
    val email: String = "",
    val gender: String = "",
    val stateOfLocation: String = ""
)
