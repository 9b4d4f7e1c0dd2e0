/*
 * Room queries for exam attempts: a row is inserted and later rewritten by its id through
 * updateAttempt. Every read counts only rows whose status is 'COMPLETED', so in-progress attempts
 * never appear in results.
 */
package com.galvira.mycbtapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ExamAttemptDao {

    /**
     * Returns the generated row id; keep it so that later updates hit the same row.
     */
    @Insert
    suspend fun insertAttempt(attempt: ExamAttempt): Long

    /**
     * Room matches the row by primary key, so the attempt passed in must carry the id returned by
     * insertAttempt.
     */
    @Update
    suspend fun updateAttempt(attempt: ExamAttempt)

    @Query("SELECT * FROM exam_attempts WHERE studentId = :studentId AND status = 'COMPLETED' ORDER BY startedAt DESC")
    suspend fun getCompletedAttempts(studentId: String): List<ExamAttempt>

    @Query("SELECT * FROM exam_attempts WHERE studentId = :studentId AND examType = :examType AND status = 'COMPLETED' ORDER BY startedAt DESC")
    suspend fun getCompletedExams(studentId: String, examType: String): List<ExamAttempt>

    /**
     * Ignores examType, so it returns the newest completed attempt of any type in the session, or
     * null when there is none.
     */
    @Query("SELECT * FROM exam_attempts WHERE studentId = :studentId AND sessionId = :sessionId AND status = 'COMPLETED' ORDER BY startedAt DESC LIMIT 1")
    suspend fun getLatestAttempt(studentId: String, sessionId: Int): ExamAttempt?

    @Query("SELECT EXISTS(SELECT 1 FROM exam_attempts WHERE studentId = :studentId AND sessionId = :sessionId AND examType = :examType AND status = 'COMPLETED')")
    suspend fun hasCompletedExam(studentId: String, sessionId: Int, examType: String): Boolean

    @Query("SELECT EXISTS(SELECT 1 FROM exam_attempts WHERE studentId = :studentId AND sessionId = :sessionId AND status = 'COMPLETED')")
    suspend fun hasCompletedSession(studentId: String, sessionId: Int): Boolean

    @Query("DELETE FROM exam_attempts WHERE studentId = :studentId")
    suspend fun deleteStudentAttempts(studentId: String)
}
