/*
 * Wraps the attempt, answer and subject-result DAOs of one AppDatabase behind suspend functions,
 * so callers reach all local exam data through a single object. Each method passes its arguments
 * to one DAO and returns that DAO's result unchanged. The one exception is insertSubjectResults,
 * which returns early on an empty list. Subject results are tied to an attempt by a foreign key.
 * The attempt row, whose id insertAttempt returns, therefore has to exist before results carrying
 * that id are inserted.
 */
package com.galvira.mycbtapp.data.local

/**
 * Repository for managing exam attempts and answers locally
 */
class ExamRepository(private val database: AppDatabase) {
    /**
     * All three DAOs are taken once at construction and share the same database instance.
     */
    private val attemptDao: ExamAttemptDao = database.examAttemptDao()
    private val answerDao: ExamAnswerDao = database.examAnswerDao()
    private val subjectResultDao: ExamSubjectResultDao = database.examSubjectResultDao()

    // Exam Attempt operations
    suspend fun insertAttempt(attempt: ExamAttempt): Long = attemptDao.insertAttempt(attempt)
    
    suspend fun updateAttempt(attempt: ExamAttempt) = attemptDao.updateAttempt(attempt)
    
    /**
     * Returns null when the DAO finds no attempt for this student and session.
     */
    suspend fun getLatestAttempt(studentId: String, sessionId: Int): ExamAttempt? =
        attemptDao.getLatestAttempt(studentId, sessionId)
    
    suspend fun hasCompletedSession(studentId: String, sessionId: Int): Boolean =
        attemptDao.hasCompletedSession(studentId, sessionId)
    
    suspend fun getCompletedAttempts(studentId: String): List<ExamAttempt> =
        attemptDao.getCompletedAttempts(studentId)

    // Answer operations
    suspend fun insertAnswer(answer: ExamAnswer): Long = answerDao.insertAnswer(answer)
    
    suspend fun insertAnswers(answers: List<ExamAnswer>) = answerDao.insertAnswers(answers)
    
    suspend fun getAnswersForAttempt(attemptId: Long): List<ExamAnswer> =
        answerDao.getAnswersForAttempt(attemptId)
    
    suspend fun getAnswersForSubject(attemptId: Long, subject: String): List<ExamAnswer> =
        answerDao.getAnswersForSubject(attemptId, subject)
    
    /**
     * The count is worked out by the answer DAO's query for this one attempt.
     */
    suspend fun getCorrectCount(attemptId: Long): Int =
        answerDao.getCorrectCount(attemptId)
    
    suspend fun getWrongCount(attemptId: Long): Int =
        answerDao.getWrongCount(attemptId)

    // Subject result operations
    suspend fun insertSubjectResults(results: List<ExamSubjectResult>) {
        // Skip the database call when there is nothing to insert
        if (results.isNotEmpty()) {
            // The DAO's REPLACE strategy means a result whose id is already stored overwrites that
            // row.
            subjectResultDao.insertSubjectResults(results)
        }
    }

    /**
     * A result left at the default id of 0 gets a newly generated key, and that key is the Long
     * returned.
     */
    suspend fun insertSubjectResult(result: ExamSubjectResult): Long =
        subjectResultDao.insertSubjectResult(result)

    suspend fun getSubjectResultsForAttempt(attemptId: Long): List<ExamSubjectResult> =
        subjectResultDao.getSubjectResultsForAttempt(attemptId)

    /**
     * The query does not filter by attempt, so results from every attempt in the session come back
     * together.
     */
    suspend fun getSubjectResultsForSession(studentId: String, sessionId: Int): List<ExamSubjectResult> =
        subjectResultDao.getSubjectResultsForSession(studentId, sessionId)

    suspend fun getAllSubjectResultsForStudent(studentId: String): List<ExamSubjectResult> =
        subjectResultDao.getAllSubjectResultsForStudent(studentId)

    /**
     * Removes only the subject results and leaves the attempt row in place.
     */
    suspend fun deleteSubjectResultsForAttempt(attemptId: Long) =
        subjectResultDao.deleteSubjectResultsForAttempt(attemptId)

    suspend fun deleteAllSubjectResultsForStudent(studentId: String) =
        subjectResultDao.deleteAllSubjectResultsForStudent(studentId)

    suspend fun deleteAnswersForAttempt(attemptId: Long) =
        answerDao.deleteAnswersForAttempt(attemptId)

    /**
     * Subject results for the deleted attempts are removed too, through the foreign key's cascade.
     */
    suspend fun deleteStudentAttempts(studentId: String) =
        attemptDao.deleteStudentAttempts(studentId)
    
    // Exam type-specific queries
    suspend fun hasCompletedExam(studentId: String, sessionId: Int, examType: String): Boolean =
        attemptDao.hasCompletedExam(studentId, sessionId, examType)
    
    suspend fun getCompletedExams(studentId: String, examType: String): List<ExamAttempt> =
        attemptDao.getCompletedExams(studentId, examType)
}
