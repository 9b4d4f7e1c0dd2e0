/*
 * Drives the account screens end to end in MainActivity through a Compose test rule: registering
 * and then logging in, form and login errors, PIN activation, and choosing JAMB subjects.
 * StubServer is started before each test, so calls the screens make while registering, logging in
 * and activating get an answer. Results that follow a server call arrive asynchronously, so those
 * checks go through waitForText, which polls the semantics tree. The subject-choice test also
 * reads the app's shared preferences to check what was saved.
 */
package com.galvira.mycbtapp.accounts

import android.content.Context
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.galvira.mycbtapp.MainActivity
import com.galvira.mycbtapp.logIn
import com.galvira.mycbtapp.newStudent
import com.galvira.mycbtapp.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun startServer() {
        // Started before each test so the registration, login and activation calls the screens
        // make have a server to answer them.
        StubServer.start()
    }

    /**
     * Matches by substring, so a message inside a longer text still counts; waitUntil throws and
     * fails the test if nothing matches within ten seconds.
     */
    private fun waitForText(text: String) = rule.waitUntil(timeoutMillis = 10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun anAccountCreatedFromTheFormLogsInToTheDashboardWithItsName() {
        // A phone number that differs between runs, so repeated runs are unlikely to register the
        // same number twice: e.g. nanoTime 1234567890123 % 100000000 = 67890123 gives 08167890123,
        // and a short remainder is left-padded to eight digits.
        val phone = "081" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        rule.onNodeWithText("Create Account").performClick()
        rule.onNodeWithText("Full Name").performTextInput("Chidi Eze")
        rule.onNodeWithText("Phone Number").performTextInput(phone)
        rule.onNodeWithText("Email").performTextInput("chidi@example.com")
        // Gender and State of Location open a list on click, and the chosen value is then clicked
        // as its own text.
        rule.onNodeWithText("Gender").performScrollTo().performClick()
        rule.onNodeWithText("Male").performClick()
        rule.onNodeWithText("State of Location").performScrollTo().performClick()
        rule.onNodeWithText("Abia").performClick()
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        // A successful registration is judged only by the login form appearing.
        waitForText("Student Login")
        // The login form is found by its single editable field; onNode fails if more than one node
        // matches.
        rule.onNode(hasSetTextAction()).performTextInput(phone)
        rule.onNodeWithText("Login").performClick()
        // The greeting must carry the name typed at registration.
        waitForText("Welcome, Chidi Eze")
    }

    @Test
    fun anEmptyFieldAndAnUnknownPhoneShowTheirMessages() {
        rule.onNodeWithText("Create Account").performClick()
        // Submitting the untouched form must report the missing full name.
        rule.onNodeWithText("Submit").performScrollTo().performClick()
        waitForText("Full name is required.")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Student Login").performClick()
        // The refusal must quote the number that was typed.
        rule.onNode(hasSetTextAction()).performTextInput("07000000000")
        rule.onNodeWithText("Login").performClick()
        waitForText("No student account was found for phone number 07000000000.")
    }

    @Test
    fun aPinActivationShowsTheRefusal() {
        rule.onNodeWithText("Activate With PIN").performClick()
        rule.onNodeWithText("Phone Number").performTextInput("08012345678")
        rule.onNodeWithText("PIN").performTextInput("123456")
        rule.onNodeWithText("Activate").performClick()
        // Only the refusal text is checked; the request itself is not inspected.
        waitForText("The PIN could not be activated.")
    }

    @Test
    fun theJambCombinationEntryKeepsEnglishAndRefusesAFifthSubject() {
        rule.logIn(newStudent())
        rule.onNodeWithText("JAMB Combination").performScrollTo().performClick()
        val list = rule.onNode(hasScrollToIndexAction())
        // Each subject is scrolled into view in the lazy list before its click; with English
        // Language fixed, Biology would be a fifth subject.
        listOf("Mathematics", "Physics", "Chemistry", "Biology").forEach {
            list.performScrollToNode(hasText(it))
            rule.onNodeWithText(it).performClick()
        }
        // The fifth click is refused, so Biology stays unticked.
        rule.onNodeWithText("Biology").assertIsOff()
        list.performScrollToNode(hasText("English Language"))
        // English Language stays ticked and cannot be untoggled.
        rule.onNodeWithText("English Language").assertIsOn().assertIsNotEnabled()
        list.performScrollToNode(hasText("Save Subjects"))
        rule.onNodeWithText("Save Subjects").performClick()
        // The choice is read back from the app's preferences: comma-joined, English first, then
        // the click order.
        val prefs = rule.activity.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE)
        assertEquals("English Language,Mathematics,Physics,Chemistry", prefs.getString("jambSubjects", null))
    }
}
