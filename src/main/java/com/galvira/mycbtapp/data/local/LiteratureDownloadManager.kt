/*
 * Downloads the Literature chapter list and each chapter's questions from the API, stores them in
 * a local database and serves the stored data back for offline use. downloadLiterature runs on the
 * IO dispatcher: it validates the chapter list, clears the old data, saves the chapters, then
 * fetches, checks, deduplicates and saves each chapter's questions, comparing database counts
 * against what was written after every save. Progress goes out through a callback, and the outcome
 * comes back as a Success or Error value instead of an exception. The remaining methods are thin
 * reads and a clear over the same database instance.
 */
package com.galvira.mycbtapp.data.local

import android.content.Context
import com.galvira.mycbtapp.model.LiteratureChapter
import com.galvira.mycbtapp.model.LiteratureQuestion
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LiteratureDownloadManager(context: Context) {

    /**
     * Uses the application context so the database does not keep the caller's Context, such as an
     * Activity, alive.
     */
    private val database = LiteratureLocalDatabase(context.applicationContext)
    private val api: ApiService = ApiClient.apiService

    companion object {
        /**
         * Counts total attempts per chapter, not extra retries: with 2, each chapter's questions
         * are requested at most twice.
         */
        private const val MAX_RETRIES = 2
        /**
         * Only changes the wording of the per-chapter progress message; a chapter with a different
         * count still succeeds.
         */
        private const val EXPECTED_QUESTIONS_PER_CHAPTER = 20
    }

    /**
     * currentChapter is the 1-based position in the sorted chapter list, and is 0 before the
     * chapter loop starts; totalChapters stays 0 until the chapter list has been read.
     */
    data class DownloadProgress(
        val currentChapter: Int,
        val totalChapters: Int,
        val currentChapterQuestions: Int,
        val totalQuestionsDownloaded: Int,
        val message: String
    )

    /**
     * Failures are returned as Error with a user-readable message rather than thrown, so callers
     * handle both outcomes with one when expression.
     */
    sealed class DownloadResult {
        data class Success(
            val chapterCount: Int,
            val questionCount: Int
        ) : DownloadResult()

        data class Error(
            val message: String
        ) : DownloadResult()
    }

    /**
     * The callback is invoked inside withContext(Dispatchers.IO), so it runs on an IO thread and a
     * UI caller must switch threads itself before touching views.
     */
    suspend fun downloadLiterature(
        onProgress: (DownloadProgress) -> Unit = {}
    ): DownloadResult = withContext(Dispatchers.IO) {

        // Set once the old data is cleared; from then on a failure also clears the partial new data.
        var oldDataCleared = false

        try {
            onProgress(
                DownloadProgress(
                    currentChapter = 0,
                    totalChapters = 0,
                    currentChapterQuestions = 0,
                    totalQuestionsDownloaded = 0,
                    message = "Connecting to Literature server..."
                )
            )

            // This request is outside the retry loop: a thrown network error here goes straight to
            // the outer catch, and because oldDataCleared is still false the existing offline data
            // is kept.
            val chaptersResponse = api.getLiteratureChapters()

            if (!chaptersResponse.isSuccessful) {
                return@withContext DownloadResult.Error(
                    "Literature server returned HTTP ${chaptersResponse.code()}"
                )
            }

            val chaptersBody = chaptersResponse.body()
                ?: return@withContext DownloadResult.Error(
                    "The Literature server returned an empty response."
                )

            if (!chaptersBody.success) {
                return@withContext DownloadResult.Error(
                    chaptersBody.message.ifBlank {
                        "Unable to download Literature chapters."
                    }
                )
            }

            // Sorting makes download order and progress follow chapter numbers whatever order the
            // server sends them in.
            val chapters = chaptersBody.chapters
                .sortedBy { it.chapterNo }

            if (chapters.isEmpty()) {
                return@withContext DownloadResult.Error(
                    "No Literature chapters were found on the server."
                )
            }

            // Zero or negative chapter numbers are rejected before anything is cleared, so a bad
            // list leaves the old data intact.
            val invalidChapter = chapters.firstOrNull { it.chapterNo <= 0 }

            if (invalidChapter != null) {
                return@withContext DownloadResult.Error(
                    "Invalid Literature chapter number: ${invalidChapter.chapterNo}"
                )
            }

            val totalChapters = chapters.size

            onProgress(
                DownloadProgress(
                    currentChapter = 0,
                    totalChapters = totalChapters,
                    currentChapterQuestions = 0,
                    totalQuestionsDownloaded = 0,
                    message = "$totalChapters Literature chapters found."
                )
            )

            /*
             * Replace old Literature data only after the server confirms a
             * valid chapter list.
             */
            database.clearAll()
            oldDataCleared = true

            // The saved count is read back from the database rather than trusted, and a mismatch
            // wipes everything and aborts before any questions are fetched.
            database.saveChapters(chapters)

            val savedChapters = database.getChapterCount()

            if (savedChapters != chapters.size) {
                database.clearAll()

                return@withContext DownloadResult.Error(
                    "Literature chapters could not be saved correctly."
                )
            }

            var totalQuestionsDownloaded = 0

            for ((index, chapter) in chapters.withIndex()) {
                onProgress(
                    DownloadProgress(
                        currentChapter = index + 1,
                        totalChapters = totalChapters,
                        currentChapterQuestions = 0,
                        totalQuestionsDownloaded = totalQuestionsDownloaded,
                        message = "Downloading Chapter ${chapter.chapterNo} of $totalChapters..."
                    )
                )

                // Stays null unless an attempt gets a successful body; failureReason is
                // overwritten on each attempt, so the error reports only the last attempt's
                // reason.
                var downloadedQuestions: List<LiteratureQuestion>? = null
                var failureReason = ""

                // Example: attempt 1 gets HTTP 500, so failureReason becomes "HTTP 500" and a
                // retry message is sent; attempt 2 throws, so the reason becomes the exception
                // message and the loop ends with downloadedQuestions still null.
                for (attempt in 1..MAX_RETRIES) {
                    try {
                        val questionsResponse = api.getLiteratureQuestions(chapter.chapterNo)

                        if (!questionsResponse.isSuccessful) {
                            failureReason =
                                "HTTP ${questionsResponse.code()}"
                        } else {
                            val questionsBody = questionsResponse.body()

                            if (questionsBody == null) {
                                failureReason = "Empty server response."
                            } else if (!questionsBody.success) {
                                failureReason =
                                    questionsBody.message.ifBlank {
                                        "Server rejected the request."
                                    }
                            } else {
                                downloadedQuestions = questionsBody.questions
                                // Leaving the loop here also skips the retry progress message
                                // below.
                                break
                            }
                        }
                    } catch (error: Exception) {
                        failureReason =
                            error.message ?: "Network error."
                    }

                    // The retry message is sent only between attempts, so no "Retrying" message
                    // follows the last failed attempt.
                    if (attempt < MAX_RETRIES) {
                        onProgress(
                            DownloadProgress(
                                currentChapter = index + 1,
                                totalChapters = totalChapters,
                                currentChapterQuestions = 0,
                                totalQuestionsDownloaded = totalQuestionsDownloaded,
                                message = "Retrying Chapter ${chapter.chapterNo}..."
                            )
                        )
                    }
                }

                val questions = downloadedQuestions

                if (questions == null) {
                    database.clearAll()

                    return@withContext DownloadResult.Error(
                        "Chapter ${chapter.chapterNo} could not be downloaded.\n\n" +
                                "Reason: $failureReason"
                    )
                }

                // A successful response with an empty list is still treated as a failed chapter.
                if (questions.isEmpty()) {
                    database.clearAll()

                    return@withContext DownloadResult.Error(
                        "Chapter ${chapter.chapterNo} returned no questions."
                    )
                }

                // Every question must belong to the requested chapter; otherwise the per-chapter
                // count check after saving would compare against the wrong rows.
                val invalidQuestion = questions.firstOrNull { question ->
                    question.chapterNo != chapter.chapterNo
                }

                if (invalidQuestion != null) {
                    database.clearAll()

                    return@withContext DownloadResult.Error(
                        "Chapter ${chapter.chapterNo} contains a question assigned to " +
                                "Chapter ${invalidQuestion.chapterNo}."
                    )
                }

                /*
                 * Protects the app if duplicate rows are returned.
                 */
                val uniqueQuestions = questions
                    .distinctBy { it.questionNo }
                    .sortedBy { it.questionNo }

                if (uniqueQuestions.isEmpty()) {
                    database.clearAll()

                    return@withContext DownloadResult.Error(
                        "Chapter ${chapter.chapterNo} contains no valid questions."
                    )
                }

                // distinctBy keeps the first question for each questionNo before sorting, so
                // server rows numbered 3, 1, 3, 2 are saved as 1, 2, 3.
                database.saveQuestions(uniqueQuestions)

                val localCount =
                    database.getQuestionCount(chapter.chapterNo)

                // Compares the database's count for this chapter with the list just saved, which
                // catches rows that were dropped or left over from elsewhere.
                if (localCount != uniqueQuestions.size) {
                    database.clearAll()

                    return@withContext DownloadResult.Error(
                        "Chapter ${chapter.chapterNo} could not be saved correctly.\n\n" +
                                "Downloaded: ${uniqueQuestions.size}\n" +
                                "Saved locally: $localCount"
                    )
                }

                // The running total uses the count read from the database, which equals the saved
                // list size once the check above has passed.
                totalQuestionsDownloaded += localCount

                // Example: a chapter with 18 questions reports "complete: 18 questions. Expected
                // 20." but is still accepted.
                val message =
                    if (localCount == EXPECTED_QUESTIONS_PER_CHAPTER) {
                        "Chapter ${chapter.chapterNo} complete: $localCount questions."
                    } else {
                        "Chapter ${chapter.chapterNo} complete: $localCount questions. " +
                                "Expected $EXPECTED_QUESTIONS_PER_CHAPTER."
                    }

                onProgress(
                    DownloadProgress(
                        currentChapter = index + 1,
                        totalChapters = totalChapters,
                        currentChapterQuestions = localCount,
                        totalQuestionsDownloaded = totalQuestionsDownloaded,
                        message = message
                    )
                )
            }

            // Totals are re-read from the database after the loop instead of using the running
            // sum.
            val finalChapterCount = database.getChapterCount()
            val finalQuestionCount = database.getQuestionCount()

            if (finalChapterCount != chapters.size) {
                return@withContext DownloadResult.Error(
                    "Final verification failed.\n\n" +
                            "Expected chapters: ${chapters.size}\n" +
                            "Saved chapters: $finalChapterCount"
                )
            }

            // Chapters with no questions already fail inside the loop, so this check only guards
            // the stored total as a whole.
            if (finalQuestionCount <= 0) {
                database.clearAll()

                return@withContext DownloadResult.Error(
                    "No Literature questions were saved."
                )
            }

            // The map is keyed by chapter number, and a chapter missing from it is counted as
            // having 0 questions.
            val countsByChapter =
                database.getChapterQuestionCounts()

            val chaptersWithoutQuestions = chapters.filter { chapter ->
                (countsByChapter[chapter.chapterNo] ?: 0) <= 0
            }

            if (chaptersWithoutQuestions.isNotEmpty()) {
                return@withContext DownloadResult.Error(
                    "Some chapters have no saved questions:\n" +
                            chaptersWithoutQuestions.joinToString(", ") {
                                "Chapter ${it.chapterNo}"
                            }
                )
            }

            // The final progress total comes from the database count, not from the running sum
            // kept during the loop.
            onProgress(
                DownloadProgress(
                    currentChapter = totalChapters,
                    totalChapters = totalChapters,
                    currentChapterQuestions = 0,
                    totalQuestionsDownloaded = finalQuestionCount,
                    message = "Literature download complete."
                )
            )

            DownloadResult.Success(
                chapterCount = finalChapterCount,
                questionCount = finalQuestionCount
            )
        } catch (error: Exception) {
            // Exceptions thrown before the clear leave the previous offline data in place, while
            // later ones also remove the partly written new data.
            if (oldDataCleared) {
                database.clearAll()
            }

            DownloadResult.Error(
                error.message
                    ?: "An unexpected error occurred while downloading Literature."
            )
        }
    }

    /**
     * Like the other reads below, this runs on the caller's thread and does not switch to
     * Dispatchers.IO as the download does.
     */
    fun hasOfflineLiterature(): Boolean =
        database.hasLiteratureData()

    fun getLocalChapterCount(): Int =
        database.getChapterCount()

    fun getLocalQuestionCount(): Int =
        database.getQuestionCount()

    fun getLocalQuestions(
        chapterNo: Int
    ): List<LiteratureQuestion> =
        database.getQuestions(chapterNo)

    fun getLocalChapters(): List<LiteratureChapter> =
        database.getAllChapters()

    /**
     * Returns the same chapter-to-count map used for the final verification in downloadLiterature.
     */
    fun getChapterQuestionCounts(): Map<Int, Int> =
        database.getChapterQuestionCounts()

    /**
     * Uses the same database clear that downloadLiterature calls when it rolls back.
     */
    fun clearDownloadedLiterature() {
        database.clearAll()
    }
}
