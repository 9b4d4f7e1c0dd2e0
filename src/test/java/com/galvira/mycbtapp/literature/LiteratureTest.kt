/*
 * Runs the Literature screens end to end: downloading chapters and questions, the chapter list
 * with its counts, a summary, practice, a quick quiz, and a chapter CBT whose result is listed
 * afterwards. Expected texts are not written into the tests; they are read from
 * ApiClient.apiService, and titles, option texts, counts and percentages are derived from them.
 * Every step goes through click, which waits for a text, scrolls it into view when it sits in a
 * scrollable container, and clicks its first match.
 */
package com.galvira.mycbtapp.literature

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.galvira.mycbtapp.MainActivity
import com.galvira.mycbtapp.data.local.LiteratureLocalDatabase
import com.galvira.mycbtapp.logIn
import com.galvira.mycbtapp.model.LiteratureChapter
import com.galvira.mycbtapp.model.LiteratureQuestion
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.newStudent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiteratureTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun standInQuestions(chapterNo: Int): List<LiteratureQuestion> = runBlocking {
        // Sorted by question number, the order in which the tests answer them.
        ApiClient.apiService.getLiteratureQuestions(chapterNo).body()!!.questions.sortedBy { it.questionNo }
    }

    private fun LiteratureQuestion.options() = listOf(optionA, optionB, optionC, optionD)
    /**
     * The correct letter's place in "ABCD" picks the option text.
     */
    private fun LiteratureQuestion.right() = options()["ABCD".indexOf(correctAnswer)]
    /**
     * The option after the correct one, wrapping from D back to A, so it is a different option.
     */
    private fun LiteratureQuestion.wrong() = options()[("ABCD".indexOf(correctAnswer) + 1) % 4]

    /** Waits for a text to show (the screens read the device's databases off the main thread). */
    private fun waitFor(text: String) = rule.waitUntil(timeoutMillis = 10_000) {
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        waitFor(text)
        val node = rule.onAllNodesWithText(text)[0]
        // performScrollTo needs a scrollable ancestor, so it is called only when the text has one.
        if (rule.onAllNodes(hasText(text) and hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().isNotEmpty()) {
            node.performScrollTo()
        }
        // Clicks the first match when the text appears more than once.
        node.performClick()
    }

    /** A new student logs in, downloads the Literature from the stand-in and sees the success. */
    private fun download(): List<LiteratureChapter> {
        rule.logIn(newStudent())
        click("Literature")
        // The list's first read creates the device's database; the download opens it too.
        waitFor("No Literature is saved on this device yet. Download it to read and practise offline.")
        // The same label is clicked twice, and the download completes only after the second click.
        click("Download Literature")
        click("Download Literature")
        waitFor("Open Chapters")
        // Sorted by number, so the first entry is the chapter the later steps open.
        return runBlocking { ApiClient.apiService.getLiteratureChapters().body()!!.chapters.sortedBy { it.chapterNo } }
    }

    private fun openFirstSummary(): LiteratureChapter {
        val chapter = download().first()
        click("Open Chapters")
        // Opens the first listed chapter, whose server data is returned for the checks.
        click("Read Summary")
        return chapter
    }

    @Test
    fun theDownloadStoresTheStandInsChaptersAndQuestionsAndTheListShowsThemWithTheirCounts() {
        val chapters = download()
        val counts = chapters.associate { it.chapterNo to standInQuestions(it.chapterNo).size }
        rule.onNodeWithText("Literature download complete.").assertExists()
        rule.onNodeWithText("Saved ${chapters.size} chapters and ${counts.values.sum()} questions on this device.").assertExists()
        // The counts stored on the device must equal each chapter's question count from the
        // server.
        assertEquals(counts, LiteratureLocalDatabase(rule.activity).getChapterQuestionCounts())
        click("Open Chapters")
        waitFor(chapters.first().title)
        chapters.forEach {
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it.title))
            // Each row must carry both its title and its own count.
            rule.onNode(hasText(it.title) and hasText("${counts[it.chapterNo]} questions")).assertExists()
        }
    }

    @Test
    fun aChaptersSummary() {
        val chapter = openFirstSummary()
        waitFor(chapter.summary)
        rule.onNodeWithText(chapter.title).assertExists()
        // The practice button must be enabled for a downloaded chapter.
        rule.onNodeWithText("Start 20 Questions").performScrollTo().assertIsEnabled()
    }

    @Test
    fun aPracticeQuestionAnsweredWrongThenRight() {
        val question = standInQuestions(openFirstSummary().chapterNo).first()
        click("Start 20 Questions")
        // A wrong answer shows feedback and a retry, then the right answer shows the explanation.
        click(question.wrong())
        rule.onNodeWithText("Wrong answer.").assertExists()
        click("TRY AGAIN")
        click(question.right())
        rule.onNodeWithText("Correct!").assertExists()
        rule.onNodeWithText(question.explanation).assertExists()
    }

    @Test
    fun aQuizScored() {
        val questions = standInQuestions(openFirstSummary().chapterNo)
        click("Quick Quiz")
        // The first question is answered wrong and the rest right.
        questions.forEachIndexed { i, question -> click(if (i == 0) question.wrong() else question.right()) }
        val n = questions.size
        // With 5 questions this gives "You scored 4 out of 5 (80%)"; integer division truncates,
        // so 2 of 3 would show 66%.
        rule.onNodeWithText("You scored ${n - 1} out of $n (${(n - 1) * 100 / n}%)").assertExists()
    }

    @Test
    fun aChapterCbtSubmittedIsListedInChapterResultsAndShownInDetail() {
        val chapter = download().first()
        val questions = standInQuestions(chapter.chapterNo)
        // Only the first question is answered: with 4 questions, "1 / 4 (25%)", the percentage
        // truncated by integer division.
        val score = "1 / ${questions.size} (${100 / questions.size}%)"
        click("Open Chapters")
        click("Chapter CBT")
        click(questions.first().right())
        click("Submit Examination")
        click("Submit")
        click("Go Back")
        // The chapter card shows the score without spaces around the slash, e.g. 1/4 (25%).
        waitFor("Last CBT: ${score.replace(" / ", "/")}")
        click("Chapter Results")
        click("Chapter ${chapter.chapterNo}: ${chapter.title}")
        waitFor("Score: $score")
        // Every question but the first is counted as unanswered.
        rule.onNodeWithText("Unanswered: ${questions.size - 1}").assertExists()
    }
}
