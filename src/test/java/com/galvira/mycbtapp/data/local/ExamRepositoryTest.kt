package com.galvira.mycbtapp.data.local

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The exam database as the app runs it: ExamRepositoryProvider, Room's AppDatabase_Impl and the
 * *Dao_Impl classes, on the SQLite of the Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner::class)
class ExamRepositoryTest {
    @Test
    fun insertedAttemptIsLatestAndListedOnceCompleted() = runBlocking {
        val repository = ExamRepositoryProvider.getRepository(ApplicationProvider.getApplicationContext())
        // A student id of its own, since the provider keeps one database for the whole test run.
        val studentId = "repository-test-${System.nanoTime()}"
        val attempt = ExamAttempt(studentId = studentId, phoneNumber = "08030000000", sessionId = 3,
            examType = "MOCK", sessionName = "Mock CBT 3", startedAt = 1_000L, totalQuestions = 40)

        val inserted = attempt.copy(id = repository.insertAttempt(attempt))
        assertEquals(inserted, repository.getLatestAttempt(studentId, 3))
        assertEquals(emptyList<ExamAttempt>(), repository.getCompletedAttempts(studentId))

        val completed = inserted.copy(status = "COMPLETED", completedAt = 2_000L, answered = 30,
            correct = 20, wrong = 10, unanswered = 10, score = 20, percentage = 50.0)
        repository.updateAttempt(completed)
        assertEquals(listOf(completed), repository.getCompletedAttempts(studentId))
    }
}
