package com.galvira.mycbtapp.literature

import androidx.compose.ui.test.assertIsEnabled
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
        ApiClient.apiService.getLiteratureQuestions(chapterNo).body()!!.questions.sortedBy { it.questionNo }
    }

    private fun LiteratureQuestion.options() = listOf(optionA, optionB, optionC, optionD)
    private fun LiteratureQuestion.right() = options()["ABCD".indexOf(correctAnswer)]
    private fun LiteratureQuestion.wrong() = options()[("ABCD".indexOf(correctAnswer) + 1) % 4]

    /** A new student logs in, downloads the Literature from the stand-in and sees the success. */
    private fun download(): List<LiteratureChapter> {
        rule.logIn(newStudent())
        rule.onNodeWithText("Literature").performScrollTo().performClick()
        rule.onNodeWithText("Download Literature").performClick()
        rule.onNodeWithText("Download Literature").performClick()
        rule.waitUntil(timeoutMillis = 10_000) {
            rule.onAllNodesWithText("Open Chapters").fetchSemanticsNodes().isNotEmpty()
        }
        return runBlocking { ApiClient.apiService.getLiteratureChapters().body()!!.chapters.sortedBy { it.chapterNo } }
    }

    private fun openFirstSummary(): LiteratureChapter {
        val chapter = download().first()
        rule.onNodeWithText("Open Chapters").performClick()
        rule.onAllNodesWithText("Read Summary")[0].performClick()
        return chapter
    }

    @Test
    fun theDownloadStoresTheStandInsChaptersAndQuestionsAndTheListShowsThemWithTheirCounts() {
        val chapters = download()
        val counts = chapters.associate { it.chapterNo to standInQuestions(it.chapterNo).size }
        rule.onNodeWithText("Literature download complete.").assertExists()
        rule.onNodeWithText("Saved ${chapters.size} chapters and ${counts.values.sum()} questions on this device.").assertExists()
        assertEquals(counts, LiteratureLocalDatabase(rule.activity).getChapterQuestionCounts())
        rule.onNodeWithText("Open Chapters").performClick()
        chapters.forEach {
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it.title))
            rule.onNode(hasText(it.title) and hasText("${counts[it.chapterNo]} questions")).assertExists()
        }
    }

    @Test
    fun aChaptersSummary() {
        val chapter = openFirstSummary()
        rule.onNodeWithText(chapter.title).assertExists()
        rule.onNodeWithText(chapter.summary).assertExists()
        rule.onNodeWithText("Start 20 Questions").performScrollTo().assertIsEnabled()
    }

    @Test
    fun aPracticeQuestionAnsweredWrongThenRight() {
        val question = standInQuestions(openFirstSummary().chapterNo).first()
        rule.onNodeWithText("Start 20 Questions").performScrollTo().performClick()
        rule.onNodeWithText(question.wrong()).performClick()
        rule.onNodeWithText("Wrong answer.").assertExists()
        rule.onNodeWithText("TRY AGAIN").performScrollTo().performClick()
        rule.onNodeWithText(question.right()).performClick()
        rule.onNodeWithText("Correct!").assertExists()
        rule.onNodeWithText(question.explanation).assertExists()
    }

    @Test
    fun aQuizScored() {
        val questions = standInQuestions(openFirstSummary().chapterNo)
        rule.onNodeWithText("Quick Quiz").performScrollTo().performClick()
        questions.forEachIndexed { i, question ->
            rule.onNodeWithText(if (i == 0) question.wrong() else question.right()).performScrollTo().performClick()
        }
        val n = questions.size
        rule.onNodeWithText("You scored ${n - 1} out of $n (${(n - 1) * 100 / n}%)").assertExists()
    }

    @Test
    fun aChapterCbtSubmittedIsListedInChapterResultsAndShownInDetail() {
        val chapter = download().first()
        val questions = standInQuestions(chapter.chapterNo)
        val score = "1 / ${questions.size} (${100 / questions.size}%)"
        rule.onNodeWithText("Open Chapters").performClick()
        rule.onAllNodesWithText("Chapter CBT")[0].performClick()
        rule.onNodeWithText(questions.first().right()).performClick()
        rule.onNodeWithText("Submit Examination").performScrollTo().performClick()
        rule.onNodeWithText("Submit").performClick()
        rule.waitUntil(timeoutMillis = 10_000) { rule.onAllNodesWithText("Score: $score").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Go Back").performScrollTo().performClick()
        rule.onNodeWithText("Last CBT: ${score.replace(" / ", "/")}").assertExists()
        rule.onNodeWithText("Chapter Results").performClick()
        rule.onNodeWithText("Chapter ${chapter.chapterNo}: ${chapter.title}").performClick()
        rule.onNodeWithText("Score: $score").assertExists()
        rule.onNodeWithText("Unanswered: ${questions.size - 1}").assertExists()
    }
}
