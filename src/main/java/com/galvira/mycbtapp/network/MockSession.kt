/*
 * Holds one mock session's details; every field has a default, so no arguments are needed.
 */
package com.galvira.mycbtapp.network

/**
 * Unlike the other strings, state defaults to "locked", and isAvailable starts false.
 */
data class MockSession(
    val mockId: Int = 0,
    val examType: String = "",
    val mockName: String = "",
    val subjects: Int = 0,
    val totalQuestions: Int = 0,
    val durationMinutes: Int = 0,
    val startDate: String = "",
    val endDate: String = "",
    val status: String = "",
    val state: String = "locked",
    val isAvailable: Boolean = false
)
