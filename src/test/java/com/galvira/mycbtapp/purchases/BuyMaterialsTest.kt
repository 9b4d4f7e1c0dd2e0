/*
 * Tests buying JAMB study materials from the dashboard: four subjects are ticked and payment is
 * requested. With a complete profile the app starts a view intent whose link begins with the
 * server address from the mycbtapp.server system property. With an empty saved email it shows a
 * toast and starts nothing.
 */
package com.galvira.mycbtapp.purchases

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.galvira.mycbtapp.MainActivity
import com.galvira.mycbtapp.logIn
import com.galvira.mycbtapp.newStudent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BuyMaterialsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun proceedWithFourJambSubjects() {
        rule.onNodeWithText("Buy Study Materials").performScrollTo().performClick()
        rule.onNodeWithText("JAMB").performScrollTo().performClick()
        // Scrolls until a toggleable row is composed, so the first four can be found and ticked.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(isToggleable())
        // Each row is scrolled into view before its click, since the list is lazy.
        repeat(4) { rule.onAllNodes(isToggleable())[it].performScrollTo().performClick() }
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Proceed to Payment"))
        rule.onNodeWithText("Proceed to Payment").performClick()
    }

    @Test
    fun jambWithFourSubjectsOpensTheStandInsPaymentLink() {
        rule.logIn(newStudent())
        proceedWithFourJambSubjects()
        // The link comes after a server call, so the test polls with peek, which leaves the intent
        // queued for the next line.
        rule.waitUntil(timeoutMillis = 10_000) { shadowOf(rule.activity).peekNextStartedActivity() != null }
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.startsWith(System.getProperty("mycbtapp.server")!!))
    }

    @Test
    fun aStudentWithoutAnEmailIsStoppedWithItsMessage() {
        rule.logIn(newStudent())
        // The saved profile has no email address.
        rule.activity.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE).edit().putString("email", "").commit()
        proceedWithFourJambSubjects()
        // Lets the check finish and the toast appear before it is read.
        rule.waitForIdle()
        assertEquals("Please complete your profile with a valid email address.", ShadowToast.getTextOfLatestToast())
        // No activity was started, so no payment link was opened.
        assertNull(shadowOf(rule.activity).nextStartedActivity)
    }
}
