package com.galvira.mycbtapp.screens

import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.galvira.mycbtapp.data.local.ExamRepository
import com.galvira.mycbtapp.data.local.ExamSubjectResult
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/* ─────────────────────────────  MAIN SCREEN  ───────────────────────────── */

private fun submitExam(
    isPaidExam: Boolean,
    hasPaid: Boolean,
    isMockCbt: Boolean,
    isFinalCbt: Boolean,
    mockId: Int,
    finalId: Int,
    studentId: String,
    phoneNumber: String,
    answers: SnapshotStateMap<String, String>,
    scope: CoroutineScope,
    submitError: MutableState<String>,
    completedExam: MutableState<Boolean>,
    isSubmitting: MutableState<Boolean>,
    sessionNumber: Int,
    registeredSubjects: List<String>,
    studentPreferences: SharedPreferences,
    tts: TextToSpeech,
    examRepository: ExamRepository,
    localExamId: Int,
    onSubmit: () -> Unit,
    questions: MutableState<List<JambQuestion>>,
    timerStarted: MutableState<Boolean>,
    isSpeaking: MutableState<Boolean>
) {
    if (isPaidExam && !hasPaid) {
        submitError.value = "Payment is required before submitting this examination."
        return
    }

    if ((isMockCbt || isFinalCbt) && completedExam.value) {
        submitError.value =
            if (isMockCbt) {
                "Mock CBT $mockId has already been completed. It cannot be taken again."
            } else {
                "Final CBT $finalId has already been completed. It cannot be taken again."
            }
        return
    }

    // This blocks a second tap while a request is in flight. The flag is set at 77 and cleared in
    // the finally block on every path.
    if (isSubmitting.value) return

    if (studentId.isBlank()) {
        submitError.value = "Your student account could not be identified. Please log in again."
        return
    }

    if (phoneNumber.isBlank()) {
        submitError.value = "Your phone number could not be identified. Please log in again."
        return
    }

    // Convert the active answer sheet into the payload expected by the server.
    // Actual scoring is performed by the backend.
    val submissionAnswers = answers.map { (questionId, answer) ->
        SubmissionAnswer(
            questionId = questionId,
            answer = answer
        )
    }

    isSubmitting.value = true
    submitError.value = ""

    scope.launch {
        try {
            val submitRequest = SubmitExamRequest(
                studentId = studentId,
                phoneNumber = phoneNumber,
                sessionId = if (!isMockCbt && !isFinalCbt) {
                    // Only a plain session sends sessionId. Mock and final runs send their own id
                    // instead.
                    sessionNumber
                } else {
                    null
                },
                finalId = if (isFinalCbt) {
                    finalId
                } else {
                    null
                },
                mockId = if (isMockCbt) {
                    mockId
                } else {
                    null
                },
                subjects = registeredSubjects,
                answers = submissionAnswers
            )

            val result = submitExamToServer(submitRequest)

            if (!result.first) {
                submitError.value = result.second
                return@launch
            }

            // A successful response can still lack the score, so this is treated as a failure.
            val subjectResult = result.third ?: run {
                submitError.value =
                    "The server accepted the submission but did not return the examination score. " +
                            "Please try again."
                return@launch
            }

            // A non-positive server total falls back to the loaded question count, so every later
            // clamp and the percentage share one denominator.
            val safeTotalQuestions = if (subjectResult.totalQuestions > 0) {
                subjectResult.totalQuestions
            } else {
                questions.value.size
            }

            // Stops before the percentage division at 151, which would otherwise divide by zero.
            if (safeTotalQuestions <= 0) {
                submitError.value =
                    "The examination was submitted, but the total number of questions could not be determined."
                return@launch
            }

            val safeCorrect = subjectResult.correct.coerceIn(0, safeTotalQuestions)

            // A server count of 0 counts as missing, so the local answer-sheet size is used
            // instead.
            val safeAnswered = if (subjectResult.answered > 0) {
                subjectResult.answered.coerceIn(0, safeTotalQuestions)
            } else {
                submissionAnswers.size.coerceIn(0, safeTotalQuestions)
            }

            val safeUnanswered = (safeTotalQuestions - safeAnswered).coerceAtLeast(0)

            // With 40 questions, 30 answered and 22 correct, wrong is 8 and unanswered is 10. The
            // floor keeps an inconsistent server count from going negative.
            val safeWrong = (safeAnswered - safeCorrect).coerceAtLeast(0)

            // A negative score counts as missing and falls back to the clamped correct count.
            val safeScore = if (subjectResult.score >= 0) {
                subjectResult.score.coerceIn(0, safeTotalQuestions)
            } else {
                safeCorrect
            }

            // A server percentage of 0.0 counts as missing and is recomputed from the score, e.g.
            // 30 of 40 gives 75.0.
            val safePercentage = if (subjectResult.percentage > 0.0) {
                subjectResult.percentage.coerceIn(0.0, 100.0)
            } else {
                (safeScore.toDouble() / safeTotalQuestions.toDouble()) * 100.0
            }

            // If saving preferences fails, the submission still goes ahead.
            try {
                studentPreferences.edit()
                    .putInt(
                        "lastResultSessionId",
                        subjectResult.sessionId.takeIf { it > 0 }
                            ?: if (isFinalCbt) 0 else sessionNumber
                    )
                    .putInt("lastResultTotalQuestions", safeTotalQuestions)
                    .putInt("lastResultAnswered", safeAnswered)
                    .putInt("lastResultCorrect", safeCorrect)
                    .putInt("lastResultWrong", safeWrong)
                    .putInt("lastResultUnanswered", safeUnanswered)
                    .putInt("lastResultScore", safeScore)
                    .putFloat("lastResultPercentage", safePercentage.toFloat())
                    .putString("lastResultId", subjectResult.resultId ?: "")
                    .putString("lastResultCompletedAt", subjectResult.completedAt ?: "")
                    .putString(
                        "lastResultSubjects",
                        Gson().toJson(subjectResult.subjects)
                    )
                    .apply()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The timer and speech stop only after the server has accepted the submission.
            timerStarted.value = false
            tts.stop()
            isSpeaking.value = false

            // A failure saving locally is only logged, so onSubmit still runs once the server has
            // accepted the answers.
            try {
                val latestAttempt = examRepository.getLatestAttempt(
                    studentId = studentId,
                    examId = localExamId
                )

                if (latestAttempt != null) {
                    examRepository.updateAttempt(
                        latestAttempt.copy(
                            completedAt = System.currentTimeMillis(),
                            totalQuestions = safeTotalQuestions,
                            answered = safeAnswered,
                            correct = safeCorrect,
                            wrong = safeWrong,
                            unanswered = safeUnanswered,
                            score = safeScore,
                            percentage = safePercentage,
                            status = "COMPLETED"
                        )
                    )

                    // This is set only when a local attempt row exists, and the completed-exam
                    // check at 46 reads it.
                    if (isMockCbt || isFinalCbt) {
                        completedExam.value = true
                    }

                    val subjectResults = subjectResult.subjects.map { subject ->
                        ExamSubjectResult(
                            attemptId = latestAttempt.id,
                            studentId = studentId,
                            examId = localExamId,
                            subject = subject.subject,
                            totalQuestions = subject.totalQuestions,
                            answered = subject.answered,
                            correct = subject.correct,
                            wrong = subject.wrong,
                            unanswered = subject.unanswered,
                            score = subject.score,
                            percentage = subject.percentage
                        )
                    }

                    // An empty subject list skips the insert.
                    if (subjectResults.isNotEmpty()) {
                        examRepository.insertSubjectResults(subjectResults)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            onSubmit()

        } catch (e: Exception) {
            // Catches failures from building the request or the server call and shows them to the
            // user.
            submitError.value =
                "Submission error: ${e.javaClass.simpleName}: ${e.message ?: "Unknown error"}"
        } finally {
            isSubmitting.value = false
        }
    }
}
