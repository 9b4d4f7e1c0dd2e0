package com.galvira.mycbtapp.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per submitted answer; an id of 0 lets the database assign the key.
 */
@Entity(tableName = "exam_answers")
data class ExamAnswer(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val attemptId: Long,
    val studentId: String,
    val sessionId: Int,
    val questionId: String,
    val subject: String,
    val selectedAnswer: String,
    val correctAnswer: String,
    val isCorrect: Boolean,
    val answeredAt: Long
)
