/*
 * Launches MainActivity under Robolectric through a Compose test rule and checks that the Welcome
 * screen's three entry buttons are displayed. Each node is found by its exact text.
 */
package com.galvira.mycbtapp

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheWelcomeScreenWithItsThreeButtons() {
        rule.onNodeWithText("Create Account").assertIsDisplayed()
        rule.onNodeWithText("Student Login").assertIsDisplayed()
        rule.onNodeWithText("Activate With PIN").assertIsDisplayed()
    }
}
