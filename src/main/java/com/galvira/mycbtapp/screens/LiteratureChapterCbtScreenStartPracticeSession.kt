package com.galvira.mycbtapp.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.galvira.mycbtapp.data.local.LiteratureLocalDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun startPracticeSession(
    chapterNo: Int,
    answers: SnapshotStateList<Int?>,
    literatureDatabase: LiteratureLocalDatabase,
    errorMessage: MutableState<String>,
    questions: MutableState<List<LiteraturePracticeQuestion>>,
    currentQuestion: MutableIntState,
    remainingSeconds: MutableIntState,
    submitted: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    try {
        try {
            // The database read runs on IO so the caller's thread is not blocked.
            val localQuestions = withContext(Dispatchers.IO) {
                literatureDatabase.getQuestions(chapterNo)
            }

            if (localQuestions.isEmpty()) {
                errorMessage.value = "There are still no questions saved locally for Chapter $chapterNo."
                // Earlier questions and answers stay as they were; finally still clears loading.
                return
            }

            questions.value = localQuestions.map { convertQuestion(it) }

            // Choices from a prior session are dropped so indices match the new questions.
            answers.clear()

            // One unanswered slot per question
            repeat(questions.value.size) {
                answers.add(null)
            }

            currentQuestion.intValue = 0

            // 20-minute time limit
            remainingSeconds.intValue = 1200

            submitted.value = false
        } catch (e: Exception) {
            errorMessage.value = e.message ?: "Unable to read local Literature questions."
        }
    } finally {
        // Runs on every exit, including the empty return and a caught error.
        isLoading.value = false
    }
}
