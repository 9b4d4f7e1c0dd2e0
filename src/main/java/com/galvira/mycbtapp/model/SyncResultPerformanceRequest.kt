/*
 * Holds one student's exam attempt as a flat record: identity, session, answer tallies, score,
 * percentage, times and a text status.
 */
package com.galvira.mycbtapp.model

/**
 * Only completedAt may be null, and nothing here checks the counts against totalQuestions.
 */
data class SyncResultPerformanceRequest(
    val studentId       : String,
    val studentName     : String,
    val phone           : String,
    val email           : String,
    val gender          : String,
    val stateOfLocation : String,
    val examType        : String,
    val sessionId       : Int,
    val sessionName     : String,
    val totalQuestions  : Int,
    val answered        : Int,
    val correct         : Int,
    val wrong           : Int,
    val unanswered      : Int,
    val score           : Int,
    val percentage      : Double,
    val startedAt       : String,
    val completedAt     : String?,
    val status          : String
)
