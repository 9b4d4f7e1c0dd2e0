/*
 * Defines the Room table row for one student's exam attempt, holding its start and finish times,
 * answer counts and score.
 */
package com.galvira.mycbtapp.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id defaults to 0 so that Room assigns a new key on insert. status starts as IN_PROGRESS, and the
 * DAO queries match only rows set to COMPLETED.
 */
@Entity(tableName = "exam_attempts")
data class ExamAttempt(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val studentId: String,  // Associate with student
    val phoneNumber: String,
    val sessionId: Int,
    val examType: String,
    val sessionName: String,
    val startedAt: Long,
    val completedAt: Long? = null,
    val totalQuestions: Int = 0,
    val answered: Int = 0,
    val correct: Int = 0,
    val wrong: Int = 0,
    val unanswered: Int = 0,
    val score: Int = 0,
    val percentage: Double = 0.0,
    val status: String = "IN_PROGRESS" // IN_PROGRESS or COMPLETED
)
