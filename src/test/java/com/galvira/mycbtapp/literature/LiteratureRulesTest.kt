/*
 * Tests LiteratureDownloadManager's download rules and the conversion of a server question into a
 * practice question. The download helper builds an ApiService that delegates to
 * ApiClient.apiService except for the two Literature calls. The chapter list is fixed per test,
 * and each questions request takes the next scripted Answer from a queue, so the answers are used
 * in the order the requests are made, retries included. The fake is written into the manager's
 * private api field by reflection, and progress messages are collected so retries can be seen.
 * Failures are compared as DownloadResult values, and the device must then hold no offline
 * Literature.
 */
package com.galvira.mycbtapp.literature

import androidx.test.core.app.ApplicationProvider
import com.galvira.mycbtapp.data.local.LiteratureDownloadManager
import com.galvira.mycbtapp.data.local.LiteratureDownloadManager.DownloadResult
import com.galvira.mycbtapp.model.LiteratureChapter
import com.galvira.mycbtapp.model.LiteratureChaptersResponse
import com.galvira.mycbtapp.model.LiteratureQuestion
import com.galvira.mycbtapp.model.LiteratureQuestionsResponse
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.ApiService
import com.galvira.mycbtapp.screens.LiteraturePracticeQuestion
import com.galvira.mycbtapp.screens.convertQuestion
import com.galvira.mycbtapp.stubs.StubServer
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

/**
 * A scripted reply to one questions request, given the chapter number asked for.
 */
private typealias Answer = (Int) -> Response<LiteratureQuestionsResponse>

@RunWith(RobolectricTestRunner::class)
class LiteratureRulesTest {
    /** A question list of the given chapters, numbered 1, 2, … */
    private fun questions(vararg chapterNos: Int): Answer = {
        Response.success(LiteratureQuestionsResponse(true, "", chapterNos.size, chapterNos.mapIndexed { i, n ->
            LiteratureQuestion(questionId = i + 1, chapterNo = n, questionNo = i + 1, question = "Q${i + 1}")
        }))
    }

    // HTTP 500 with an empty body.
    private val failure: Answer = { Response.error(500, "".toResponseBody()) }

    /**
     * Runs downloadLiterature against scripted server answers: the chapter list, then one answer
     * per questions request in turn. The manager reads ApiClient itself, so its private api is
     * swapped for a fake (the app's ApiClient, built against the stand-in, is left as it is).
     */
    private fun download(chapterNos: List<Int>, vararg answers: Answer): Pair<DownloadResult, List<String>> {
        // Started so that ApiClient.apiService, which the fake delegates its other calls to, can
        // be built.
        StubServer.start()
        val queue = ArrayDeque(answers.toList())
        val fake = object : ApiService by ApiClient.apiService {
            override suspend fun getLiteratureChapters() = Response.success(
                LiteratureChaptersResponse(true, "", chapterNos.size, chapterNos.map { LiteratureChapter(it, "Chapter $it") })
            )

            // A request beyond the script finds the queue empty, and removeFirst throws
            // NoSuchElementException.
            override suspend fun getLiteratureQuestions(chapterNo: Int) = queue.removeFirst()(chapterNo)
        }
        val manager = LiteratureDownloadManager(ApplicationProvider.getApplicationContext())
        // Reflection replaces the manager's own api field, since the manager builds it from
        // ApiClient.
        LiteratureDownloadManager::class.java.getDeclaredField("api").apply { isAccessible = true }.set(manager, fake)
        val messages = mutableListOf<String>()
        // Returns the result together with every progress message, in order.
        return runBlocking { manager.downloadLiterature { messages += it.message } } to messages
    }

    @Test
    fun downloadRefusesAnEmptyListAQuestionOfAnotherChapterAndAChapterWithoutQuestions() {
        // No answers are scripted, so the empty chapter list alone must stop the download.
        assertEquals(DownloadResult.Error("No Literature chapters were found on the server."), download(emptyList()).first)
        // A question numbered for chapter 2 inside chapter 1's answer is refused.
        assertEquals(
            DownloadResult.Error("Chapter 1 contains a question assigned to Chapter 2."),
            download(listOf(1), questions(1, 2)).first
        )
        // Chapter 1 succeeds, and chapter 2's empty list is refused.
        assertEquals(
            DownloadResult.Error("Chapter 2 returned no questions."),
            download(listOf(1, 2), questions(1), questions()).first
        )
    }

    @Test
    fun aChapterThatCannotBeDownloadedOrSavedAfterTheFirstLeavesNoPartOfTheNewLiterature() {
        // Question text is NOT NULL on the device, so a question that comes without it can't be saved.
        val unsavable: Answer = {
            Response.success(Gson().fromJson("""{"success":true,"questions":[{"chapterNo":2,"questionNo":1,"question":null}]}""", LiteratureQuestionsResponse::class.java))
        }
        // Each bad reply is scripted twice to cover the one retry; chapter 1, already fetched,
        // must not be kept.
        listOf(failure, unsavable).forEach { secondChapter ->
            assertTrue(download(listOf(1, 2), questions(1), secondChapter, secondChapter).first is DownloadResult.Error)
            assertFalse(LiteratureDownloadManager(ApplicationProvider.getApplicationContext()).hasOfflineLiterature())
        }
    }

    @Test
    fun aFailedRequestIsRetriedOnceAndOnlyOnce() {
        // One failure and then two questions of chapter 1: the retry succeeds, giving 1 chapter
        // and 2 questions.
        val (result, messages) = download(listOf(1), failure, questions(1, 1))
        assertEquals(DownloadResult.Success(chapterCount = 1, questionCount = 2), result)
        assertTrue("Retrying Chapter 1..." in messages)
        // Two failures use up the retry, so the third answer is never requested and the reason
        // gives the HTTP code.
        assertEquals(
            DownloadResult.Error("Chapter 1 could not be downloaded.\n\nReason: HTTP 500"),
            download(listOf(1), failure, failure, questions(1)).first
        )
    }

    @Test
    fun convertQuestionKeepsTheOptionsInOrderAndTurnsTheCorrectLetterIntoItsIndex() {
        val question = LiteratureQuestion(
            question = "Who?", optionA = "a", optionB = "b", optionC = "c", optionD = "d",
            correctAnswer = "C", explanation = "Because."
        )
        // Options stay in A to D order, and C becomes index 2.
        assertEquals(LiteraturePracticeQuestion("Who?", listOf("a", "b", "c", "d"), 2, "Because."), convertQuestion(question))
        // The letter is trimmed and case is ignored: " d " becomes 3.
        assertEquals(3, convertQuestion(question.copy(correctAnswer = " d ")).correctAnswer)
        // A letter outside A to D gives -1.
        assertEquals(-1, convertQuestion(question.copy(correctAnswer = "E")).correctAnswer)
    }
}
