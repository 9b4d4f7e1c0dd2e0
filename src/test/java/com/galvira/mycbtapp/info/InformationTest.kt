/*
 * Exercises the information screens opened from the dashboard: server notifications, the
 * useful-app and study-area link lists, and the institution search. A new student logs in before
 * each screen is opened. Screens that load from the server are checked by waiting up to ten
 * seconds for a text. The link screens are checked through the view intent the activity started,
 * read from Robolectric's shadow. The notification tests start StubServer themselves, and the
 * failing one sets StubServer.failingPath and clears it in finally, so a later test still finds a
 * working server.
 */
package com.galvira.mycbtapp.info

import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.galvira.mycbtapp.MainActivity
import com.galvira.mycbtapp.logIn
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.newStudent
import com.galvira.mycbtapp.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InformationTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun open(entry: String) {
        rule.logIn(newStudent())
        rule.onNodeWithText(entry).performScrollTo().performClick()
    }

    private fun waitFor(text: String) = rule.waitUntil(timeoutMillis = 10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** The link of the activity the app started last, which must be a view of that link. */
    private fun openedLink(): String? {
        // Takes the intent off Robolectric's queue, so each call sees the next launch; if none was
        // started, reading its action fails.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        return intent.dataString
    }

    @Test
    fun listsTheStandInsNotifications() {
        StubServer.start()
        // Fetches the list through ApiClient first, so the screen is compared with the same data
        // the server sends.
        val sent = runBlocking { ApiClient.apiService.getNotificationUpdates().body()!!.notifications }
        assertTrue(sent.isNotEmpty())
        open("Notifications")
        waitFor(sent.first().title)
        // Each title and then its message are scrolled into view; the scroll fails if either is
        // absent.
        sent.forEach { rule.onNode(hasScrollAction()).performScrollToNode(hasText(it.title)).performScrollToNode(hasText(it.message)) }
    }

    @Test
    fun aFailedNotificationsCallShowsItsMessage() {
        StubServer.start()
        // While set, requests to this path fail; finally clears it even if the wait times out.
        StubServer.failingPath = "/MyCBTAppapi/" // the path of getNotificationUpdates
        try {
            open("Notifications")
            waitFor("Unable to load notifications. Please check your connection and try again.")
        } finally {
            StubServer.failingPath = null
        }
    }

    @Test
    fun aUsefulAppOpensItsWebsite() {
        open("Useful Apps")
        rule.onNodeWithText("JAMB").performScrollTo().performClick()
        assertEquals("https://www.jamb.gov.ng", openedLink())
    }

    @Test
    fun aStudyResourceOpensItsLink() {
        open("Study Area")
        rule.onNodeWithText("WAEC e-Learning").performScrollTo().performClick()
        assertEquals("https://waeconline.org.ng/e-learning", openedLink())
    }

    @Test
    fun institutionsFoundByStateAndOwnershipAndVisited() {
        open("Institution Portal")
        rule.onNode(hasSetTextAction()).performTextInput("kaduna")
        // A lower-case state name still finds three institutions.
        rule.onNodeWithText("3 institutions found").assertExists()
        // The ownership filter narrows the three to one.
        rule.onNodeWithText("All").performClick()
        rule.onNodeWithText("State Universities").performClick()
        rule.onNodeWithText("1 institutions found").assertExists()
        rule.onNodeWithText("Kaduna State University").assertExists()
        // The link opened must be the one listed for that institution.
        rule.onNodeWithText("Visit Website").performScrollTo().performClick()
        assertEquals("https://www.kasu.edu.ng", openedLink())
    }
}
