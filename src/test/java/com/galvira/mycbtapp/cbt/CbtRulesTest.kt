/*
 * Checks the rules behind the CBT screens without drawing them: the calculator's evaluation,
 * subject-name matching, the overall question number, and reading a question aloud. The functions
 * under test take Compose state holders as arguments and write their results into them. Each test
 * therefore builds mutableStateOf values, calls the function and reads the holders back.
 * Robolectric supplies the context and a shadow TextToSpeech whose last spoken text and stopped
 * flag can be inspected.
 */
package com.galvira.mycbtapp.cbt

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.galvira.mycbtapp.screens.JambQuestion
import com.galvira.mycbtapp.screens.calculateGlobalQuestionNumber
import com.galvira.mycbtapp.screens.calculateResult
import com.galvira.mycbtapp.screens.readQuestion
import com.galvira.mycbtapp.screens.subjectsMatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CbtRulesTest {
    /**
     * Passes the expression in one state holder and returns what calculateResult wrote into a
     * second, initially empty one.
     */
    private fun calculate(expression: String): String =
        mutableStateOf("").also { calculateResult(mutableStateOf(expression), it) }.value

    @Test
    fun theCalculatorKeepsPrecedenceBracketsAndSignsAndAnswersErrorOtherwise() {
        // Whole results come back without a decimal part, as in 14, while fractional ones keep it,
        // as in 3.5.
        assertEquals("14", calculate("2+3*4"))
        assertEquals("20", calculate("(2+3)*4"))
        // Subtraction groups from the left: (8-2)-1 = 5, not 8-(2-1) = 7.
        assertEquals("5", calculate("8-2-1"))
        // A leading minus is taken as a sign: -3+5 = 2.
        assertEquals("2", calculate("-3+5"))
        assertEquals("3.5", calculate("7/2"))
        // Division by zero and unbalanced brackets on either side all give Error instead of
        // throwing.
        assertEquals("Error", calculate("1/0"))
        assertEquals("Error", calculate("(2+3"))
        assertEquals("Error", calculate("2)"))
    }

    @Test
    fun subjectsMatchByNameOrAlias() {
        // Case, surrounding spaces and doubled inner spaces are ignored.
        assertTrue(subjectsMatch(" english  language", "English Language"))
        assertTrue(subjectsMatch("English", "English Language"))
        // Short forms match in either argument position.
        assertTrue(subjectsMatch("Mathematics", "math"))
        assertTrue(subjectsMatch("Agric", "Agricultural Science"))
        assertTrue(subjectsMatch("CRS", "Christian Religious Studies"))
        assertTrue(subjectsMatch("Literature", "Literature-in English"))
        assertFalse(subjectsMatch("Physics", "Chemistry"))
    }

    @Test
    fun theOverallNumberCountsTheQuestionsOfTheSubjectsBefore() {
        // Two English, two Mathematics and one Physics question; the subject list names English by
        // its short form.
        val questions = listOf("English Language", "English Language", "Mathematics", "Mathematics", "Physics")
            .map { JambQuestion(subject = it) }
        val subjects = listOf("English", "Mathematics", "Physics")
        assertEquals(1, calculateGlobalQuestionNumber(questions, subjects, 0, 0))
        // Second Mathematics question: the two English questions before it, plus one for its
        // place, plus one to count from one, give 4.
        assertEquals(4, calculateGlobalQuestionNumber(questions, subjects, 1, 1))
        assertEquals(5, calculateGlobalQuestionNumber(questions, subjects, 2, 0))
        // With no subject list the result is 1 whatever the position asked for.
        assertEquals(1, calculateGlobalQuestionNumber(questions, emptyList(), 0, 3))
    }

    @Test
    fun readingAloudSpeaksTheQuestionAndItsOptionsThenStops() {
        val tts = TextToSpeech(ApplicationProvider.getApplicationContext()) {}
        // The arguments are, in order, the id, the subject, the question text and options A to D.
        val question = JambQuestion("Q7", "Physics", "What is the unit of force", "joule", "newton", "watt", "pascal")
        val speaking = mutableStateOf(false)

        // With the third argument false nothing is spoken.
        readQuestion(question, tts, mutableStateOf(false), speaking, mutableIntStateOf(1))
        assertNull(shadowOf(tts).lastSpokenText)

        readQuestion(question, tts, mutableStateOf(true), speaking, mutableIntStateOf(1))
        // The spoken number is the last argument plus one, so 1 is read as Question 2.
        assertEquals(
            "Question 2. What is the unit of force. Option A. joule. Option B. newton. Option C. watt. Option D. pascal.",
            shadowOf(tts).lastSpokenText
        )
        assertTrue(speaking.value)

        // A call while speaking is already true stops the speech instead of repeating it.
        readQuestion(question, tts, mutableStateOf(true), speaking, mutableIntStateOf(1))
        assertTrue(shadowOf(tts).isStopped)
        assertFalse(speaking.value)
    }
}
