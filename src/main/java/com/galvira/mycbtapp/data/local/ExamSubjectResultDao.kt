/*
 * Room DAO for the exam_subject_results table. Both inserts use REPLACE, so a row whose id already
 * exists overwrites the stored one instead of failing. The delete queries remove subject results
 * only and leave attempts untouched.
 */
package com.galvira.mycbtapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ExamSubjectResultDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubjectResults(results: List<ExamSubjectResult>)

    /**
     * Returns the row id of the inserted or replacing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubjectResult(result: ExamSubjectResult): Long

    @Query("SELECT * FROM exam_subject_results WHERE attemptId = :attemptId ORDER BY subject ASC")
    suspend fun getSubjectResultsForAttempt(attemptId: Long): List<ExamSubjectResult>

    /**
     * Matches rows from every attempt the student made in that session.
     */
    @Query("SELECT * FROM exam_subject_results WHERE studentId = :studentId AND sessionId = :sessionId ORDER BY subject ASC")
    suspend fun getSubjectResultsForSession(studentId: String, sessionId: Int): List<ExamSubjectResult>

    /**
     * Newest session number first, then subjects A to Z; for example, session 3's subjects are
     * listed before session 2's.
     */
    @Query("SELECT * FROM exam_subject_results WHERE studentId = :studentId ORDER BY sessionId DESC, subject ASC")
    suspend fun getAllSubjectResultsForStudent(studentId: String): List<ExamSubjectResult>

    @Query("DELETE FROM exam_subject_results WHERE attemptId = :attemptId")
    suspend fun deleteSubjectResultsForAttempt(attemptId: Long)

    /**
     * Clears this student's results across all sessions in one statement.
     */
    @Query("DELETE FROM exam_subject_results WHERE studentId = :studentId")
    suspend fun deleteAllSubjectResultsForStudent(studentId: String)
}
