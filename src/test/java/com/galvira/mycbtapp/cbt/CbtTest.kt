/*
 * Runs the CBT flows end to end in MainActivity: choosing JAMB subjects, taking and submitting a
 * session, the question navigator, a paid session's payment screen, a mock that can be taken only
 * once, and a planned session with no questions. The helpers log a new student in, open a
 * dashboard entry and scroll list items into view. They also wait up to ten seconds for a text
 * before clicking its first occurrence, since questions and results load asynchronously. The
 * result test then reads what submission stored in shared preferences and in the exam database
 * through ExamRepositoryProvider, and checks that the counts agree.
 */
package com.galvira.mycbtapp.cbt

import android.content.Context
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.galvira.mycbtapp.MainActivity
import com.galvira.mycbtapp.data.local.ExamRepositoryProvider
import com.galvira.mycbtapp.logIn
import com.galvira.mycbtapp.newStudent
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CbtTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * logIn = false reuses the student already logged in, for a second entry opened in the same
     * test.
     */
    private fun open(entry: String, logIn: Boolean = true) {
        if (logIn) rule.logIn(newStudent())
        rule.onNodeWithText(entry).performScrollTo().performClick()
    }

    /**
     * Scrolls the single scrollable container until the item is composed, since a lazy item never
     * laid out cannot be found by text alone.
     */
    private fun scrollClick(text: String) {
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
    }

    /**
     * Matches whole texts only, unlike a substring search.
     */
    private fun waitFor(text: String) = rule.waitUntil(timeoutMillis = 10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        waitFor(text)
        // onFirst because a label can repeat, as Start Session does on each session card.
        rule.onAllNodesWithText(text).onFirst().performClick()
    }

    /** Answers the first shown question with [first], then the first Mathematics one with [maths], and submits. */
    private fun answerAndSubmit(first: String, maths: String) {
        waitFor(first)
        rule.onNodeWithText(first).performScrollTo().performClick()
        // MAT switches the exam to Mathematics, whose first question then shows.
        click("MAT")
        waitFor(maths)
        rule.onNodeWithText(maths).performScrollTo().performClick()
        // SUBMIT asks for confirmation, and Submit gives it.
        click("SUBMIT")
        click("Submit")
    }

    @Test
    fun sessionOneIsTakenFromSessionsAndItsResultShown() {
        open("JAMB Combination")
        // With English Language fixed, these three make the four subjects.
        listOf("Mathematics", "Physics", "Biology", "Save Subjects").forEach { scrollClick(it) }
        // Same student, so no second login.
        open("CBT Sessions", logIn = false)
        click("Start Session")
        // The stand-in's session 1 in the chosen subjects: 12 questions; "unyielding" is right
        // (S1-ENG-1, B) and "3/7" wrong (S1-MTH-1, A).
        answerAndSubmit("unyielding", "3/7")
        waitFor("Session 1 Result")
        // One right out of 12: 1/12 = 8.33…%, shown to one decimal as 8.3%.
        waitFor("Score: 1/12 (8.3%)")

        val prefs = rule.activity.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE)
        // 12 questions, 2 answered, 1 right, 1 wrong, 10 unanswered (12 − 2), and a score equal to
        // the right count; -1 would mark a missing key.
        assertEquals(listOf(12, 2, 1, 1, 10, 1), listOf("TotalQuestions", "Answered", "Correct", "Wrong", "Unanswered", "Score").map { prefs.getInt("lastResult$it", -1) })
        // The stored percentage is the same ratio rounded to two decimals.
        assertEquals(8.33f, prefs.getFloat("lastResultPercentage", 0f))
        // The result's subjects are a JSON array of objects, English first and then the saved
        // combination in order.
        assertEquals(listOf("English Language", "Mathematics", "Physics", "Biology"),
            JSONArray(prefs.getString("lastResultSubjects", "")).let { a -> List(a.length()) { a.getJSONObject(it).getString("subject") } })
        val attempt = runBlocking {
            // Latest attempt of this student for session 1, read through the same provider the app
            // uses.
            ExamRepositoryProvider.getRepository(rule.activity).getLatestAttempt(prefs.getString("studentId", "")!!, 1)
        }!!
        // Status and counts are turned into strings so that one assertion covers all four.
        assertEquals(listOf("COMPLETED", "12", "1", "1"), listOf(attempt.status, "${attempt.totalQuestions}", "${attempt.correct}", "${attempt.wrong}"))
        // One subject-result row for each of the four subjects.
        assertEquals(4, runBlocking { ExamRepositoryProvider.getRepository(rule.activity).getSubjectResultsForAttempt(attempt.id) }.size)
    }

    @Test
    @Config(qualifiers = "h1200dp") // the navigator's Mathematics questions on screen
    fun theNavigatorOpensTheQuestionPickedInAnotherSubject() {
        open("CBT Sessions")
        click("Start Session")
        // This session has 12 questions in all.
        waitFor("Question 1 of 12")
        // The navigator's menu button is the one button with neither text nor a description.
        rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
            and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)
            and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)).performClick()
        // Picking this entry must move the exam to Question 12 of 12 and show that question's
        // text.
        click("3. Find the value of 2 raised to the power 5.")
        waitFor("Question 12 of 12")
        rule.onNodeWithText("Find the value of 2 raised to the power 5.", substring = true).assertExists()
    }

    @Test
    @Config(qualifiers = "h1200dp") // every session card on screen
    fun sessionTwoShowsItsPaymentScreen() {
        open("CBT Sessions")
        waitFor("Start Session")
        // Index 1 is the second card's button, for session 2.
        rule.onAllNodesWithText("Start Session")[1].performClick()
        waitFor("Session 2 Payment Required")
        rule.onNodeWithText("Payment of ₦400 is required before you can start this examination.").assertExists()
    }

    @Test
    fun aMockIsTakenOnceAndThenRefused() {
        open("Mock CBT")
        click("Start Mock CBT")
        // Answers the first question and the first Mathematics question, then submits.
        answerAndSubmit("since", "50")
        waitFor("Mock CBT Result")
        // Back returns to the mock entry, where a second start must be refused.
        rule.onNodeWithContentDescription("Back").performClick()
        click("Start Mock CBT")
        waitFor("Mock CBT 1 Already Completed")
    }

    @Test
    fun aSessionWithoutQuestionsIsNotReady() {
        open("Session Plan")
        waitFor("Session 1: Foundations")
        // The third planned session is further down the list, so it is scrolled into view first.
        scrollClick("Session 3: Going Further")
        click("Start CBT")
        // Starting a session that has no questions shows a refusal instead of an empty exam.
        waitFor("Session Not Ready")
        rule.onNodeWithText("Session 3 has no questions.").assertExists()
    }
}
