package com.galvira.mycbtapp.model

/**
 * Student profile.
 */
data class Student(
    val studentId: String = "",
    val fullName: String = "",
    val phoneNumber: String = "",
    val email: String = "",
    val gender: String = "",
    val stateOfLocation: String = ""
)
