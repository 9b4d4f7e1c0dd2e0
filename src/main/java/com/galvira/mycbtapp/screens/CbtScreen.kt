package com.galvira.mycbtapp.screens

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.data.local.ExamAttempt
import com.galvira.mycbtapp.data.local.ExamRepositoryProvider
import java.util.Locale
import kotlinx.coroutines.delay

@Composable
fun CbtScreen(
    sessionNumber: Int = 1,
    subjects: List<String> = listOf("English Language", "Chemistry", "Physics", "Mathematics"),
    durationMinutes: Int = 120,
    isMockCbt: Boolean = false,
    mockId: Int = 0,
    isFinalCbt: Boolean = false,
    finalId: Int = 0,
    paymentVerified: Boolean = true,
    onBack: () -> Unit,
    onSubmit: () -> Unit
) {
    val green = Color(0xFF168A57)
    val darkGreen = Color(0xFF0B633D)
    val blue = Color(0xFF1976D2)
    val navyBlue = Color(0xFF0D47A1)
    val white = Color.White
    val darkText = Color(0xFF111111)
    val background = Color(0xFFF6F8FA)
    val lightBlue = Color(0xFFE8F1FF)
    val lightGreen = Color(0xFFE8F7EF)
    val gray = Color(0xFF6B7280)
    val borderGray = Color(0xFFD7DCE2)
    val red = Color(0xFFD32F2F)

    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var isSubmitting by remember { mutableStateOf(false) }
    var submitError by remember { mutableStateOf("") }

    val repository = remember {
        ExamRepositoryProvider.getRepository(context)
    }
    val sharedPreferences = remember {
        context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE)
    }
    val phoneNumber = remember {
        sharedPreferences.getString("phoneNumber", "") ?: ""
    }
    val studentId = remember {
        sharedPreferences.getString("studentId", "") ?: ""
    }

    var currentAttemptId by remember { mutableStateOf<Long?>(null) }
    var completedExam by remember { mutableStateOf(false) }
    var completionCheckFinished by remember { mutableStateOf(false) }

    // At most four subjects are used, with blank names dropped. They are recomputed only when
    // subjects changes.
    val offlineSubjects = remember(subjects) {
        subjects
            .filter { it.isNotBlank() }
            .take(4)
    }

    // Keeps the three kinds of exam in separate id ranges so their attempts never share a key.
    // Final 2 gives -100002, mock 3 gives -3, session 2 gives 2. Final is checked first, so it
    // wins if both flags are set.
    val localExamId = if (isFinalCbt) {
        -100000 - finalId
    } else if (isMockCbt) {
        -mockId
    } else {
        sessionNumber
    }

    // Only regular sessions from number 2 onward are paid. Session 1, mocks and finals are free.
    val requiresPayment = !isMockCbt && !isFinalCbt && sessionNumber >= 2

    // Uses the same condition as requiresPayment, so a free exam always shows 0.
    val paymentAmount = if (sessionNumber >= 2 && !isMockCbt && !isFinalCbt) 400 else 0

    // Mock and final exams can only be taken once.
    LaunchedEffect(
        studentId,
        isMockCbt,
        mockId,
        isFinalCbt,
        finalId,
        localExamId
    ) {
        // Reset first so a result from the previous exam's keys is not shown while the new check
        // runs.
        completionCheckFinished = false
        completedExam = false

        // Regular sessions are never locked, and with no student id there is nothing to look up.
        // Either way the screen goes on unlocked.
        if (studentId.isBlank() || (!isMockCbt && !isFinalCbt)) {
            completionCheckFinished = true
            return@LaunchedEffect
        }

        try {
            val previousAttempt = repository.getLatestAttempt(
                studentId = studentId,
                examId = localExamId
            )

            // The match ignores case, and a missing attempt counts as not completed.
            completedExam = previousAttempt?.status?.equals("COMPLETED", true) == true
        } catch (error: Exception) {
            error.printStackTrace()

            // A failed check is treated as a completed exam.
            completedExam = true
        } finally {
            // Runs on both success and failure, so the loading spinner always ends.
            completionCheckFinished = true
        }
    }

    LaunchedEffect(
        sessionNumber,
        isMockCbt,
        mockId,
        isFinalCbt,
        finalId,
        studentId,
        phoneNumber,
        paymentVerified
    ) {
        if (requiresPayment && !paymentVerified) {
            return@LaunchedEffect
        }
        // completedExam is not a key here, so this reads whatever value it holds when the effect
        // starts.
        if ((isMockCbt || isFinalCbt) && completedExam) {
            return@LaunchedEffect
        }
        // An attempt row needs both identifiers, so nothing is recorded without them.
        if (studentId.isBlank() || phoneNumber.isBlank()) {
            return@LaunchedEffect
        }

        try {
            val existingAttempt = repository.getLatestAttempt(
                studentId = studentId,
                examId = localExamId
            )

            // Resumes the open attempt instead of inserting a second one when the screen is
            // re-entered.
            if (existingAttempt?.status == "IN_PROGRESS") {
                currentAttemptId = existingAttempt.id
            } else if (existingAttempt?.status != "COMPLETED") {
                currentAttemptId = repository.insertAttempt(
                    ExamAttempt(
                        studentId = studentId,
                        phoneNumber = phoneNumber,
                        examId = localExamId,
                        examType = when {
                            isFinalCbt -> "FINAL"
                            isMockCbt -> "MOCK"
                            else -> "JAMB"
                        },
                        title = when {
                            isFinalCbt -> "Final CBT"
                            isMockCbt -> "Mock CBT $mockId"
                            else -> "JAMB CBT Session $sessionNumber"
                        },
                        startedAt = System.currentTimeMillis(),
                        status = "IN_PROGRESS"
                    )
                )
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    var questionsLoaded by remember { mutableStateOf<List<JambQuestion>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf("") }
    var reloadKey by remember { mutableIntStateOf(0) }

    val userAnswers = remember { mutableStateMapOf<String, String>() }
    var currentSubjectIndex by remember { mutableIntStateOf(0) }
    var currentQuestionIndex by remember { mutableIntStateOf(0) }

    var showQuestionNavigator by remember { mutableStateOf(false) }
    var showSubmitDialog by remember { mutableStateOf(false) }
    var showCalculator by remember { mutableStateOf(false) }
    var isSpeaking by remember { mutableStateOf(false) }
    var isTtsReady by remember { mutableStateOf(false) }

    // lateinit lets the init listener reach the engine it belongs to. The listener runs after
    // construction returns. If the status is not SUCCESS, isTtsReady stays false.
    val ttsEngine = remember {
        lateinit var textToSpeech: TextToSpeech
        textToSpeech = TextToSpeech(context) { status ->
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech.language = Locale.US
                isTtsReady = true
            }
        }
        textToSpeech
    }

    // Releases the speech engine when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            ttsEngine.stop()
            ttsEngine.shutdown()
        }
    }

    LaunchedEffect(
        sessionNumber,
        isMockCbt,
        mockId,
        isFinalCbt,
        finalId,
        offlineSubjects,
        reloadKey,
        paymentVerified
    ) {
        if (requiresPayment && !paymentVerified) {
            isLoading = false
            loadError = "Payment is required before this examination can start."
            questionsLoaded = emptyList()
            return@LaunchedEffect
        }

        // Indices go back to zero so a reload never points past the end of the new question list.
        isLoading = true
        loadError = ""
        questionsLoaded = emptyList()
        currentSubjectIndex = 0
        currentQuestionIndex = 0

        try {
            val loadResult = loadQuestionsFromServer(
                session = sessionNumber,
                isMockCbt = isMockCbt,
                mockId = mockId,
                isFinalCbt = isFinalCbt,
                finalId = finalId
            )

            // A null success flag also counts as failure, and the second value is shown as the
            // message.
            if (loadResult.first != true) {
                loadError = loadResult.second
                return@LaunchedEffect
            }

            // Questions whose subject matches none of the registered subjects are dropped. A null
            // list is treated as empty.
            val filteredQuestions = (loadResult.third ?: emptyList())
                .filter { question ->
                    offlineSubjects.any { registeredSubject ->
                        subjectsMatch(registeredSubject, question.subject)
                    }
                }

            // An empty result is reported as an error rather than opening an exam with no
            // questions.
            if (filteredQuestions.isEmpty()) {
                loadError = if (isFinalCbt) {
                    "No questions were found for your registered subjects in Final CBT."
                } else if (isMockCbt) {
                    "No questions were found for your registered subjects in Mock CBT $mockId."
                } else {
                    "No questions were found for your registered subjects in Session $sessionNumber."
                }
                return@LaunchedEffect
            }

            questionsLoaded = filteredQuestions
        } catch (error: Exception) {
            loadError = error.message ?: "Unable to load examination questions."
        } finally {
            isLoading = false
        }
    }

    // An out-of-range index falls back to the first subject. With no subjects at all, "English
    // Language" is used.
    val currentSubjectName = offlineSubjects.getOrElse(currentSubjectIndex) {
        offlineSubjects.firstOrNull() ?: "English Language"
    }

    val currentSubjectQuestions = questionsLoaded.filter {
        subjectsMatch(currentSubjectName, it.subject)
    }

    // This is null when the subject has no questions or the index is past its end.
    val currentQuestionItem = currentSubjectQuestions.getOrNull(currentQuestionIndex)

    // Switching subject starts at its first question and stops any reading.
    LaunchedEffect(currentSubjectName) {
        currentQuestionIndex = 0
        if (isSpeaking) {
            ttsEngine.stop()
            isSpeaking = false
        }
    }

    // Keyed on durationMinutes, so a new duration restarts the countdown. Zero or negative minutes
    // become one minute: 0 gives 60 s, and 120 gives 7200 s.
    var remainingTimeInSeconds by remember(durationMinutes) {
        mutableIntStateOf(durationMinutes.coerceAtLeast(1) * 60)
    }
    var timerRunning by remember { mutableStateOf(true) }

    // The countdown does not start while payment is still pending. It resumes when paymentVerified
    // changes because that is one of the keys.
    LaunchedEffect(timerRunning, durationMinutes, paymentVerified) {
        if (requiresPayment && !paymentVerified) {
            return@LaunchedEffect
        }
        if (!timerRunning) {
            return@LaunchedEffect
        }

        while (timerRunning && remainingTimeInSeconds > 0) {
            delay(1000)

            // Checked again after the delay because submission may have stopped the timer during
            // that second.
            if (timerRunning && remainingTimeInSeconds > 0) {
                remainingTimeInSeconds -= 1
            }
        }

        // Submit automatically when time runs out.
        if (remainingTimeInSeconds == 0 && timerRunning) {
            // Stopping the timer first means that when this effect relaunches on the changed key,
            // it returns at the !timerRunning check and submission is not repeated.
            timerRunning = false
            ttsEngine.stop()
            isSpeaking = false

            submitExam(
                requiresPayment = requiresPayment,
                paymentVerified = paymentVerified,
                isMockCbt = isMockCbt,
                isFinalCbt = isFinalCbt,
                mockId = mockId,
                finalId = finalId,
                studentId = studentId,
                phoneNumber = phoneNumber,
                userAnswers = userAnswers,
                scope = scope,
                onSubmitError = { submitError = it },
                onCompletedExam = { completedExam = it },
                onSubmittingChange = { isSubmitting = it },
                sessionNumber = sessionNumber,
                subjects = offlineSubjects,
                sharedPreferences = sharedPreferences,
                ttsEngine = ttsEngine,
                repository = repository,
                examId = localExamId,
                onSubmit = onSubmit,
                questions = questionsLoaded,
                setTimerRunning = { timerRunning = it },
                setIsSpeaking = { isSpeaking = it }
            )
        }
    }

    // 7200 s gives 2, 0, 0 and displays "02:00:00". 299 s gives 0 hours and displays "04:59".
    val hours = remainingTimeInSeconds / 3600
    val minutes = (remainingTimeInSeconds % 3600) / 60
    val seconds = remainingTimeInSeconds % 60

    val timeDisplay =
        if (hours > 0) {
            "%02d:%02d:%02d".format(hours, minutes, seconds)
        } else {
            "%02d:%02d".format(minutes, seconds)
        }

    // Blinking starts at 300 s remaining, the last five minutes inclusive.
    val blinking = remainingTimeInSeconds <= 5 * 60

    // Holds a spinner until the completion check ends, so a locked mock or final never briefly
    // shows its questions.
    if ((isMockCbt || isFinalCbt) && !completionCheckFinished) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            color = background
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = navyBlue)
            }
        }
        return
    }

    // The completed-exam lock is checked before payment and applies only to mock and final exams.
    if ((isMockCbt || isFinalCbt) && completedExam) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            color = background
        ) {
            CompletedExamContent(
                isMockCbt = isMockCbt,
                mockId = mockId,
                finalId = finalId,
                titleColor = navyBlue,
                bodyColor = gray,
                buttonTextColor = white,
                onBack = onBack
            )
        }
        return
    }

    if (requiresPayment && !paymentVerified) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            color = background
        ) {
            PaymentRequiredContent(
                isFinalCbt = isFinalCbt,
                isMockCbt = isMockCbt,
                sessionNumber = sessionNumber,
                amount = paymentAmount,
                titleColor = navyBlue,
                bodyColor = gray,
                buttonTextColor = white,
                onBack = onBack
            )
        }
        return
    }

    Surface(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(),
        color = background
    ) {
        if (isLoading) {
            CbtLoadingContent(timeDisplay = timeDisplay)
            return@Surface
        }

        // Retry bumps reloadKey, which is a key of the loading effect, so the questions are
        // fetched again.
        if (loadError.isNotBlank()) {
            CbtErrorContent(
                message = loadError,
                onBack = onBack,
                onRetry = { reloadKey++ }
            )
            return@Surface
        }

        // One-based numbering within the current subject.
        val subjectQuestionNumber = currentQuestionIndex + 1

        // The number across all subjects in offlineSubjects order, used for the overall position
        // display.
        val overallQuestionNumber = calculateGlobalQuestionNumber(
            questions = questionsLoaded,
            subjects = offlineSubjects,
            currentSubjectIndex = currentSubjectIndex,
            currentQuestionIndex = currentQuestionIndex
        )

        CbtExamContent(
            timeDisplay = timeDisplay,
            blinking = blinking,
            currentSubjectName = currentSubjectName,
            currentQuestionItem = currentQuestionItem,
            subjectQuestionNumber = subjectQuestionNumber,
            overallCurrentQuestionIndex = overallQuestionNumber,
            totalQuestions = questionsLoaded.size,
            userAnswers = userAnswers,
            offlineSubjects = offlineSubjects,
            currentSubjectIndex = currentSubjectIndex,
            currentSubjectQuestions = currentSubjectQuestions,
            ttsEngine = ttsEngine,
            isTtsReady = isTtsReady,
            isSpeaking = isSpeaking,
            white = white,
            onSpeakingChange = { isSpeaking = it },
            onSubjectSelected = { currentSubjectIndex = it },
            onQuestionSelected = { currentQuestionIndex = it },
            onSubmitRequest = {
                    showSubmitDialog = true
            },
            onCalculatorRequest = { showCalculator = true },
            onNavigatorRequest = { showQuestionNavigator = true },
            onExitRequest = onBack
        )
    }

    if (showQuestionNavigator) {
        AlertDialog(
            onDismissRequest = { showQuestionNavigator = false },
            title = {
                Text(
                    text = "Question Navigator",
                    fontWeight = FontWeight.Bold,
                    color = darkText
                )
            },
            text = {
                QuestionNavigatorContent(
                    subjects = offlineSubjects,
                    questions = questionsLoaded,
                    userAnswers = userAnswers,
                    currentSubjectIndex = currentSubjectIndex,
                    currentQuestionIndex = currentQuestionIndex,
                    headerColor = navyBlue,
                    borderColor = borderGray,
                    textColor = darkText,
                    answeredColor = green,
                    onQuestionSelected = { subjectIndex, questionIndex ->
                        currentSubjectIndex = subjectIndex
                        currentQuestionIndex = questionIndex
                        showQuestionNavigator = false
                    }
                )
            },
            confirmButton = {
                TextButton(onClick = { showQuestionNavigator = false }) {
                    Text("Close", color = navyBlue)
                }
            },
            containerColor = white
        )
    }

    // isSubmitting is set before submitExam runs. The confirm button is disabled while it is true,
    // which blocks a second submission.
    if (showSubmitDialog) {
        AlertDialog(
            onDismissRequest = { showSubmitDialog = false },
            title = {
                Text(
                    text = "Submit Examination?",
                    fontWeight = FontWeight.Bold,
                    color = darkText
                )
            },
            text = {
                Text(
                    text = "Once submitted, your " + when {
                        isFinalCbt -> "Final CBT"
                        isMockCbt -> "Mock CBT $mockId"
                        else -> "Session $sessionNumber"
                    } + " result will be locked and cannot be changed.",
                    color = darkText,
                    fontSize = 13.sp
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        showSubmitDialog = false
                        isSubmitting = true

                        submitExam(
                            requiresPayment = requiresPayment,
                            paymentVerified = paymentVerified,
                            isMockCbt = isMockCbt,
                            isFinalCbt = isFinalCbt,
                            mockId = mockId,
                            finalId = finalId,
                            studentId = studentId,
                            phoneNumber = phoneNumber,
                            userAnswers = userAnswers,
                            scope = scope,
                            onSubmitError = { submitError = it },
                            onCompletedExam = { completedExam = it },
                            onSubmittingChange = { isSubmitting = it },
                            sessionNumber = sessionNumber,
                            subjects = offlineSubjects,
                            sharedPreferences = sharedPreferences,
                            ttsEngine = ttsEngine,
                            repository = repository,
                            examId = localExamId,
                            onSubmit = onSubmit,
                            questions = questionsLoaded,
                            setTimerRunning = { timerRunning = it },
                            setIsSpeaking = { isSpeaking = it }
                        )
                    },
                    enabled = !isSubmitting,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = green,
                        contentColor = Color.White
                    )
                ) {
                    Text(if (isSubmitting) "Submitting..." else "Submit")
                }
            },
            dismissButton = {
                TextButton(onClick = { showSubmitDialog = false }) {
                    Text("Continue", color = navyBlue)
                }
            },
            containerColor = white
        )
    }

    // Any non-blank error opens this dialog, and both dismiss paths clear it.
    if (submitError.isNotBlank()) {
        AlertDialog(
            onDismissRequest = { submitError = "" },
            title = {
                Text(
                    text = "Unable to Complete Action",
                    color = red,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp
                )
            },
            text = {
                Text(submitError, color = darkText)
            },
            confirmButton = {
                Button(
                    onClick = { submitError = "" },
                    colors = ButtonDefaults.buttonColors(containerColor = navyBlue, contentColor = Color.White)
                ) {
                    Text("OK")
                }
            },
            containerColor = white
        )
    }

    if (showCalculator) {
        JambCalculatorDialog(
            onDismiss = { showCalculator = false }
        )
    }
}
