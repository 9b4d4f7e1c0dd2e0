/*
 * Holds one candidate's details; every field but registrationType defaults to empty text.
 */
package com.galvira.mycbtapp.ui.screens

data class UtmeCandidate(
    val profileCode: String = "",
    val fullName: String = "",
    val email: String = "",
    val contactNo: String = "",
    val registrationType: String = "WITH MOCK"
)
