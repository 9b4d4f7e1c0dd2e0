/*
 * Reports the outcome and message of creating a student; student stays null unless supplied.
 */
package com.galvira.mycbtapp.network

import com.galvira.mycbtapp.model.Student

data class CreateStudentResponse(
    val success: Boolean,
    val message: String,
    val student: Student? = null
)
