/*
 * Carries a ranking reply: status, exam session, own rank and result, and top students; every
 * field has a default.
 */
package com.galvira.mycbtapp.model

data class RankingResponse(
    val success: Boolean = false,
    val message: String = "",
    val examType: String = "",
    val sessionId: Int = 0,
    val sessionName: String = "",
    val totalStudents: Int = 0,
    val myRank: Int = 0,
    val myResult: RankingStudent? = null,
    val topStudents: List<RankingStudent> = emptyList()
)
