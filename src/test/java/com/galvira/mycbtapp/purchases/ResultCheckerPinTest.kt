/*
 * Drives the app from login through buying NECO result checker PINs and checks the outcome. It
 * reads the NECO price straight from the API so that the expected total can be computed, then
 * increases the quantity once and creates the transaction. Finally it verifies the transaction and
 * checks that payment is still pending and that no PIN has been issued.
 */
package com.galvira.mycbtapp.purchases

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.galvira.mycbtapp.MainActivity
import com.galvira.mycbtapp.logIn
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.newStudent
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultCheckerPinTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 10 seconds until some node contains the text as a substring; waitUntil
     * throws a timeout exception if the text never appears.
     */
    private fun waitForText(text: String) = rule.waitUntil(timeoutMillis = 10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun twoPinsMakeATransactionAtTheStandInsTotalThatVerifiesUnpaidWithoutAPin() {
        rule.logIn(newStudent())
        // Fails with NoSuchElementException if no price has examType "NECO", and with a
        // null-pointer error if the response has no body.
        val price = runBlocking { ApiClient.apiService.getPinCheckerPrices() }.body()!!.prices.first { it.examType == "NECO" }
        rule.onNodeWithText("Result Checker").performScrollTo().performClick()
        rule.onNodeWithText("NECO").performClick()
        rule.onNodeWithText("Buy NECO Checker PIN").performScrollTo().performClick()
        waitForText("Price per PIN")
        // A single press must bring the quantity to 2, because the total asserted below is twice
        // the unit price.
        rule.onNodeWithContentDescription("Increase quantity").performClick()
        rule.onNodeWithText("Create Transaction").performClick()
        waitForText("Transaction Created")
        // The format uses grouping and two decimals in the default locale, so under an English
        // locale a unit amount of 750.0 expects "Total: ₦1,500.00".
        rule.onNodeWithText("Total: ₦%,.2f".format(2 * price.amount)).assertExists()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Verify Transaction").performScrollTo().performClick()
        waitForText("Payment status")
        // The match ignores case, so "Pending" or "PENDING" both pass.
        rule.onNodeWithText("Payment status", substring = true).assertTextContains("pending", substring = true, ignoreCase = true)
        rule.onNodeWithText("PIN: Not issued").assertExists()
    }
}
