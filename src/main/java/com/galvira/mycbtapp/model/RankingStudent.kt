package com.galvira.mycbtapp.model

/**
 * A single student entry in a ranking response.
 */
data class RankingStudent(
    val rank: Int = 0,
    val studentId: String = "",
    val fullName: String = "",
    val phone: String = "",
    val email: String = "",
    val state: String = "",
    val score: Int = 0,
    val percentage: Double = 0.0
)
