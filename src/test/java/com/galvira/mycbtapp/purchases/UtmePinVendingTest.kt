/*
 * Drives the UTME PIN screen end to end. It adds one candidate for each of the first two prices
 * from the API, then checks the combined total and creates the transaction. It verifies that the
 * transaction is unpaid with no PINs, and that an unknown transaction id produces the not-found
 * message.
 */
package com.galvira.mycbtapp.purchases

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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
class UtmePinVendingTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to 10 seconds until some node contains the text as a substring, and throws on
     * timeout.
     */
    private fun waitForText(text: String) = rule.waitUntil(timeoutMillis = 10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun twoCandidatesOfTwoTypesMakeOneUnpaidTransactionAndAnUnknownIdHasItsMessage() {
        rule.logIn(newStudent())
        // The API must offer at least two prices, otherwise indexing prices[1] below throws.
        val prices = runBlocking { ApiClient.apiService.getUtmePrices() }.body()!!.prices.take(2)
        rule.onNodeWithText("UTME PIN Vending").performScrollTo().performClick()
        // The second registration type appearing on screen shows that the price list has loaded.
        waitForText(prices[1].registrationType)
        // The index i makes each candidate's profile code, email and contact number distinct, for
        // example profile codes 10123456780 and 10123456781.
        prices.forEachIndexed { i, price ->
            rule.onNodeWithText("Profile Code").performTextInput("1012345678$i")
            rule.onNodeWithText("Candidate Name").performTextInput("Candidate $i")
            rule.onNodeWithText("Candidate Email").performTextInput("candidate$i@example.com")
            rule.onNodeWithText("Contact Number").performTextInput("0812345678$i")
            // This selects the registration type whose price is summed into the total below.
            rule.onNodeWithText(price.registrationType).performScrollTo().performClick()
            rule.onNodeWithText("Add Candidate").performScrollTo().performClick()
        }
        // For example, amounts of 5000.0 and 7000.0 give "₦12,000.00" under an English locale.
        val total = "₦%,.2f".format(prices.sumOf { it.amount })
        // The list scrolls until the payment button is laid out, so that the Total line above it
        // can be found too.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Proceed to Payment"))
        rule.onNodeWithText("Total: $total").assertExists()
        rule.onNodeWithText("Proceed to Payment").performClick()
        waitForText("Amount: $total")
        rule.onNodeWithText("Verify Transaction").performClick()
        waitForText("Payment status")
        rule.onNodeWithText("Payment status", substring = true).assertTextContains("pending", substring = true, ignoreCase = true)
        // Each of the two candidates shows its own "PIN: Not issued" line.
        rule.onAllNodesWithText("PIN: Not issued").assertCountEquals(2)

        // This overwrites the filled-in id, so the second verification asks for a transaction that
        // does not exist.
        rule.onNodeWithText("Transaction ID").performTextReplacement("UTME-NO-SUCH-ID")
        rule.onNodeWithText("Verify Transaction").performClick()
        waitForText("Transaction ID was not found. Please check and try again.")
    }
}
