/*
 * Checks the order in which startMaterialPayment validates its input before any payment starts.
 * Each call fills in one more field than the call before it and reads the toast that results, so
 * every assertion shows which missing field is checked first.
 */
package com.galvira.mycbtapp.purchases

import androidx.test.core.app.ApplicationProvider
import com.galvira.mycbtapp.navigation.startMaterialPayment
import com.galvira.mycbtapp.screens.MaterialPurchase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartMaterialPaymentTest {
    /**
     * runBlocking is needed because startMaterialPayment suspends. The amount is 0, and the answer
     * is the text of the newest toast that Robolectric recorded.
     */
    private fun firstComplaint(id: String, phone: String, email: String, exam: String, subjects: List<String>): String {
        runBlocking {
            startMaterialPayment(ApplicationProvider.getApplicationContext(), id, "", phone, email, MaterialPurchase(exam, subjects, 0))
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun eachCheckReportsOnlyTheFirstMissingFieldInItsOrder() {
        val three = listOf("Mathematics", "Physics", "Chemistry")
        // An id of a single space counts as missing account information, so a blank id is treated
        // the same as an empty one.
        assertEquals("Student account information is not available.", firstComplaint(" ", "", "", "", emptyList()))
        assertEquals("Student phone number is not available.", firstComplaint("S1", "", "", "", emptyList()))
        assertEquals("Please complete your profile with a valid email address.", firstComplaint("S1", "0801", "", "", emptyList()))
        assertEquals("Please select an examination.", firstComplaint("S1", "0801", "a@b.ng", "", emptyList()))
        assertEquals("Please select at least one subject.", firstComplaint("S1", "0801", "a@b.ng", "WAEC", emptyList()))
        // The lowercase "jamb" still triggers the JAMB rule, and three subjects fail its
        // four-subject count.
        assertEquals("JAMB requires exactly 4 subjects.", firstComplaint("S1", "0801", "a@b.ng", "jamb", three))
    }
}
