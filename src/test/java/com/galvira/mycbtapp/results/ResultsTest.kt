/*
 * Covers the results features after a student has taken exams. The first test takes Mock CBT 1 and
 * checks its per-subject breakdown under Performance. It then syncs the result, makes syncing fail
 * by blanking the stored name, and ranks the student against a second student whose result goes
 * straight to the server. The second test inserts local attempts with encoded session ids and
 * checks the exam number each one is ranked under after syncing.
 */
package com.galvira.mycbtapp.results

import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.galvira.mycbtapp.MainActivity
import com.galvira.mycbtapp.TestStudent
import com.galvira.mycbtapp.data.local.ExamAttempt
import com.galvira.mycbtapp.data.local.ExamRepositoryProvider
import com.galvira.mycbtapp.logIn
import com.galvira.mycbtapp.model.SyncResultPerformanceRequest
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.LoginStudentRequest
import com.galvira.mycbtapp.newStudent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * These are the app's own preferences, which the tests read for the studentId and edit to
     * blank fullName.
     */
    private val prefs get() = rule.activity.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE)

    /**
     * Unlike the purchase tests, this matches whole texts only, not substrings.
     */
    private fun waitFor(text: String) = rule.waitUntil(timeoutMillis = 10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun open(entry: String) = rule.onNodeWithText(entry).performScrollTo().performClick()

    private fun back() = rule.onNodeWithContentDescription("Back").performClick()

    /**
     * Waits first because the text may still be loading, and clicks the first match because the
     * text can appear on several nodes.
     */
    private fun click(text: String) {
        waitFor(text)
        rule.onAllNodesWithText(text).onFirst().performClick()
    }

    /** Mock CBT 1 through the exam with only its first English question answered (right), then back to the dashboard. */
    private fun completeMock1() {
        open("Mock CBT")
        click("Start Mock CBT")
        click("since")
        click("SUBMIT")
        click("Submit")
        waitFor("Mock CBT Result")
        back()
        back()
    }

    /** Another student's result for an exam, synchronized straight to the stand-in. */
    private fun syncFor(student: TestStudent, examType: String, sessionId: Int, score: Int) = runBlocking {
        // Logging in by phone number is how the other student's server id is obtained.
        val id = ApiClient.apiService.loginStudent(LoginStudentRequest(student.phoneNumber, "test-device")).body()!!.student!!.studentId
        // The result is four questions, all answered, with wrong equal to 4 minus score and
        // percentage equal to score × 25; for example, a score of 3 gives 1 wrong and 75.0.
        val request = SyncResultPerformanceRequest(id, student.fullName, student.phoneNumber, student.email, "Male",
            "Lagos State", examType, sessionId, "$examType $sessionId", 4, 4, score, 4 - score, 0, score,
            score * 25.0, "2025-01-01 10:00:00", "2025-01-01 10:20:00", "COMPLETED")
        assertTrue(ApiClient.apiService.syncResultPerformance(request).body()!!.success)
    }

    private fun rank(examLabel: String, number: Int) {
        rule.onNodeWithText(examLabel).performClick()
        // onNode requires exactly one editable field on the screen, and the exam number is typed
        // into it.
        rule.onNode(hasSetTextAction()).performTextReplacement("$number")
        rule.onNodeWithText("Select Exam").performClick()
    }

    @Test
    @Config(qualifiers = "h1200dp") // the exam's options on screen
    fun aCompletedMockIsListedSynchronizedAndRanked() {
        val ada = newStudent("Ada Lovelace")
        rule.logIn(ada)
        completeMock1()

        open("Performance")
        rule.onNodeWithText("Mock CBT").performClick()
        waitFor("Mock CBT 1")
        rule.onNodeWithText("Mock CBT 1").performClick()
        waitFor("English Language")
        rule.onNodeWithText("50.0%").assertExists() // English: 1 of its 2 questions
        // performScrollToNode fails if a subject is missing, so this checks that each of the other
        // three subjects is listed.
        listOf("Chemistry", "Physics", "Mathematics").forEach { rule.onNode(hasScrollAction()).performScrollToNode(hasText(it)) }
        back()

        open("Sync Results")
        waitFor("1 result(s) synchronized successfully.")
        rule.onNodeWithText("Back to Main Menu").performClick()

        // commit writes the empty name synchronously, so the next sync already sees it and reports
        // the name error.
        prefs.edit().putString("fullName", "").commit()
        open("Sync Results")
        waitFor("0 result(s) synchronized, 1 result(s) failed.")
        rule.onNodeWithText("Student name is not available in MyCBTApp profile.").performScrollTo()
        rule.onNodeWithText("Back to Main Menu").performScrollTo().performClick()

        // The second student scores 3 on Mock 1 against the first student's 1, so the second
        // student should rank first.
        syncFor(newStudent("Bola Best"), "MOCK", 1, score = 3)
        open("My Ranking")
        rank("Mock CBT", 1)
        waitFor("My Rank: 2 of 2")
        // single() also asserts that the second student's name appears exactly once; the first
        // student's name may appear more than once, so its last node is used.
        val top = rule.onAllNodesWithText("Bola Best").fetchSemanticsNodes().single().boundsInRoot.top
        val mine = rule.onAllNodesWithText("Ada Lovelace").fetchSemanticsNodes().last().boundsInRoot.top
        // A smaller top coordinate means the row is higher on the screen.
        assertTrue("Bola (score 3) is ranked above Ada (score 1)", top < mine)

        rank("Final CBT", 9)
        // No result exists for Final CBT 9, so the ranking shows its empty message.
        waitFor("No completed results found for this examination.")
    }

    @Test
    fun syncSendsFinalAndMockNumbersByTheirRules() {
        val student = newStudent("Chidi Rules")
        rule.logIn(student)
        // Login stores the studentId in the preferences, and the attempts below are tied to it.
        val studentId = prefs.getString("studentId", "")!!
        val repository = ExamRepositoryProvider.getRepository(rule.activity)
        runBlocking {
            // The attempts are written straight into the local database as completed attempts,
            // without taking any exam in the UI.
            listOf("FINAL" to -100003, "MOCK" to -7, "FINAL" to -100012).forEach { (type, id) ->
                repository.insertAttempt(ExamAttempt(studentId = studentId, phoneNumber = student.phoneNumber,
                    sessionId = id, examType = type, sessionName = "", startedAt = 1_000L, completedAt = 2_000L,
                    totalQuestions = 4, answered = 4, correct = 2, wrong = 2, score = 2, percentage = 50.0,
                    status = "COMPLETED"))
            }
        }
        open("Sync Results")
        waitFor("3 result(s) synchronized successfully.")
        // -100003 is Final 3, -7 is Mock 7, and -100012 (12, outside 1..10) is Final 1.
        listOf("FINAL" to 3, "MOCK" to 7, "FINAL" to 1).forEach { (type, number) ->
            val ranking = runBlocking { ApiClient.apiService.getRanking(studentId, type, number).body()!! }
            // A null myResult also fails here, because it differs from the studentId.
            assertEquals("$type $number", studentId, ranking.myResult?.studentId)
        }
    }
}
