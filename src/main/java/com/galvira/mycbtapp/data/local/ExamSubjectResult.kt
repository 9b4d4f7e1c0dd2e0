/*
 * Room entity for one subject's score summary within one exam attempt. The attemptId must match an
 * existing ExamAttempt id, and deleting that attempt deletes these rows by cascade. studentId and
 * sessionId are stored on the row itself, so the DAO can filter on them without a join.
 */
package com.galvira.mycbtapp.data.local

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Per-subject score summary for a completed exam attempt.
 */
@Entity(
    tableName = "exam_subject_results",
    foreignKeys = [
        ForeignKey(
            entity = ExamAttempt::class,
            parentColumns = ["id"],
            childColumns = ["attemptId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index("attemptId"),
        Index("studentId"),
        Index("sessionId"),
        Index("subject")
    ]
)
/**
 * An id left at 0 lets Room assign a new key on insert. Every count and the percentage start at
 * zero.
 */
data class ExamSubjectResult(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val attemptId: Long,
    val studentId: String,
    val sessionId: Int,
    val subject: String,
    val totalQuestions: Int = 0,
    val answered: Int = 0,
    val correct: Int = 0,
    val wrong: Int = 0,
    val unanswered: Int = 0,
    val score: Int = 0,
    val percentage: Double = 0.0
)
