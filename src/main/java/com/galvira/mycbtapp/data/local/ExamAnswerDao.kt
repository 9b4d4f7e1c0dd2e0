/*
 * Declares the queries over exam_answers that save an attempt's answers, read them back in
 * insertion order, count right and wrong ones, and clear them. Every query is scoped by attemptId,
 * and subject narrows one read further.
 */
package com.galvira.mycbtapp.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ExamAnswerDao {

    /**
     * ABORT makes an insert whose id already exists fail with an error instead of replacing that
     * row; the returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAnswer(answer: ExamAnswer): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAnswers(answers: List<ExamAnswer>)

    @Query("""
        SELECT * FROM exam_answers
        WHERE attemptId = :attemptId
        ORDER BY id ASC
        """)
    suspend fun getAnswersForAttempt(attemptId: Long): List<ExamAnswer>

    @Query("""
        SELECT * FROM exam_answers
        WHERE attemptId = :attemptId
        AND subject = :subject
        ORDER BY id ASC
        """)
    suspend fun getAnswersForSubject(
        attemptId: Long,
        subject: String
    ): List<ExamAnswer>

    @Query("""
        SELECT COUNT(*)
        FROM exam_answers
        WHERE attemptId = :attemptId
        AND isCorrect = 1
        """)
    suspend fun getCorrectCount(attemptId: Long): Int

    @Query("""
        SELECT COUNT(*)
        FROM exam_answers
        WHERE attemptId = :attemptId
        AND isCorrect = 0
        """)
    suspend fun getWrongCount(attemptId: Long): Int

    @Query("""
        DELETE FROM exam_answers
        WHERE attemptId = :attemptId
        """)
    suspend fun deleteAnswersForAttempt(attemptId: Long)
}
