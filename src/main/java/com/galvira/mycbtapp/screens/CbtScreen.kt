/*
 * Runs a timed multiple-choice exam screen in Jetpack Compose, from deciding whether the student
 * may sit the exam to posting the answers for scoring. CbtScreen owns all the state as
 * MutableState holders and hands those holders to child composables and plain helper functions,
 * which change them directly and so drive recomposition. Questions come from
 * loadQuestionsFromServer, are kept only for at most four registered subjects via subjectsMatch,
 * and are shown one subject tab and one question at a time, with text-to-speech reading and a
 * calculator dialog on hand. Submission, by the user or when the countdown reaches zero, goes
 * through submitExam, which posts the answer map via submitExamToServer, clamps the returned
 * figures, stores them in SharedPreferences and in the local ExamRepository attempt row, then
 * calls onSubmit. Mock and final exams are checked against the stored attempt status first, and
 * paid sessions stay blocked until paymentVerified is true.
 */
package com.galvira.mycbtapp.screens

import android.content.Context
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.data.local.ExamAttempt
import com.galvira.mycbtapp.data.local.ExamRepository
import com.galvira.mycbtapp.data.local.ExamRepositoryProvider
import com.galvira.mycbtapp.data.local.ExamSubjectResult
import com.galvira.mycbtapp.network.serverUrl
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.Locale
import javax.net.ssl.SSLException
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The three exam kinds are chosen by flags: in most chains below isFinalCbt is tested before
 * isMockCbt, and the session number is used only when neither is set. What is drawn depends on a
 * fixed order: the status-check screen, then the already-completed screen, then the payment
 * screen, and only then the exam surface, with the navigator, submit, failure and calculator
 * dialogs composed after it so they appear on top.
 */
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
    // Fixed palette handed to the child composables by argument; several of them take colours by
    // position, so reordering arguments changes which element gets which colour.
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

    // Kept both as a state object and as a delegated var, because submitExam runs outside
    // composition and writes through the object, while the composable body reads the var.
    val isSubmittingState = remember { mutableStateOf(false) }
    var isSubmitting by isSubmittingState
    val submitErrorState = remember { mutableStateOf("") }
    var submitError by submitErrorState

    // remember without a key builds the repository once and keeps it for as long as this screen
    // stays in composition.
    val repository = remember {
        ExamRepositoryProvider.getRepository(context)
    }
    val sharedPreferences = remember {
        context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE)
    }
    // Read once per composition of the screen; a phone number saved to preferences later is not
    // seen here. A missing value becomes the empty string, which stops attempt creation and makes
    // submitExam refuse to submit.
    val phoneNumber = remember {
        sharedPreferences.getString("phoneNumber", "") ?: ""
    }
    // Same one-time read as the phone number; a blank id skips the completed-exam lookup and also
    // blocks attempt creation and submission.
    val studentId = remember {
        sharedPreferences.getString("studentId", "") ?: ""
    }

    // Holds the id of the attempt row that was resumed or inserted by the attempt effect below; it
    // stays null when the latest attempt is already COMPLETED or the lookup fails.
    var currentAttemptId by remember { mutableStateOf<Long?>(null) }
    val completedExamState = remember { mutableStateOf(false) }
    var completedExam by completedExamState
    // While false for a mock or final exam, the screen shows only the status-check spinner; plain
    // sessions set it true straight away.
    var completionCheckFinished by remember { mutableStateOf(false) }

    // Blank names are dropped before the first four are taken, so blanks do not use up a slot.
    // Example: ["English Language", " ", "Chemistry", "Physics", "Mathematics", "Biology"] gives
    // English Language, Chemistry, Physics and Mathematics, and Biology is dropped. This list is a
    // key of the loading effect, so a new subject list triggers a fresh download.
    val offlineSubjects = remember(subjects) {
        subjects
            .filter { it.isNotBlank() }
            .take(4)
    }

    // Builds the id under which the local attempt is stored, with a separate number range per exam
    // kind as long as finalId and mockId are positive and mockId stays below 100000. Example:
    // finalId 3 gives -100003, mockId 5 gives -5, and session 2 gives 2.
    val localExamId = if (isFinalCbt) {
        -100000 - finalId
    } else if (isMockCbt) {
        -mockId
    } else {
        sessionNumber
    }

    // Only plain sessions numbered 2 or higher need payment; session 1, mocks and finals never do.
    val requiresPayment = !isMockCbt && !isFinalCbt && sessionNumber >= 2

    // Uses the same condition as requiresPayment, so the amount is zero whenever no payment is
    // required.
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
        // Both flags are reset on every key change so that a result left over from a different
        // exam is never shown while the new lookup runs.
        completionCheckFinished = false
        completedExam = false

        // Plain sessions, and any exam when no student id is stored, skip the lookup;
        // completedExam then stays false, so the completed screen can only appear for a mock or
        // final exam.
        if (studentId.isBlank() || (!isMockCbt && !isFinalCbt)) {
            completionCheckFinished = true
            return@LaunchedEffect
        }

        try {
            val previousAttempt = repository.getLatestAttempt(
                studentId = studentId,
                sessionId = localExamId
            )

            // Compared ignoring case; a missing attempt or a null status both give false.
            completedExam = previousAttempt?.status?.equals("COMPLETED", true) == true
        } catch (error: Exception) {
            error.printStackTrace()

            // A failed check is treated as a completed exam.
            completedExam = true
        } finally {
            // Set in finally so the spinner is left on success, on failure and on an early return
            // alike.
            completionCheckFinished = true
        }
    }

    // Resumes or creates the local attempt row for this exam. paymentVerified is a key, so a
    // payment confirmed after the screen opens re-runs this effect and creates the row then. It
    // reads completedExam as it stands when the effect starts.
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
        // Each guard returns without touching the repository, so no attempt row exists for an
        // unpaid session, for a mock or final already marked completed, or for a student with no
        // stored id or phone number.
        if (requiresPayment && !paymentVerified) {
            return@LaunchedEffect
        }
        if ((isMockCbt || isFinalCbt) && completedExam) {
            return@LaunchedEffect
        }
        if (studentId.isBlank() || phoneNumber.isBlank()) {
            return@LaunchedEffect
        }

        try {
            val existingAttempt = repository.getLatestAttempt(
                studentId = studentId,
                sessionId = localExamId
            )

            // This status check is exact and case-sensitive, unlike the completed check above.
            // IN_PROGRESS resumes the row; COMPLETED leaves everything as it is; any other status,
            // and no row at all, falls through to inserting a new row.
            if (existingAttempt?.status == "IN_PROGRESS") {
                currentAttemptId = existingAttempt.id
            } else if (existingAttempt?.status != "COMPLETED") {
                // The value returned by insertAttempt is kept as the current attempt id.
                currentAttemptId = repository.insertAttempt(
                    ExamAttempt(
                        studentId = studentId,
                        phoneNumber = phoneNumber,
                        sessionId = localExamId,
                        examType = when {
                            // examType and sessionName follow the same final-then-mock precedence
                            // as localExamId.
                            isFinalCbt -> "FINAL"
                            isMockCbt -> "MOCK"
                            else -> "JAMB"
                        },
                        sessionName = when {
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
            // A failure is only logged and the exam goes on; submitExam later updates a local row
            // only if getLatestAttempt returns one.
            error.printStackTrace()
        }
    }

    // Holds every question that survived the subject filter, across all subjects; the per-subject
    // list and the current question are derived from it on each recomposition.
    val loadedQuestionsState = remember { mutableStateOf<List<JambQuestion>>(emptyList()) }
    var loadedQuestions by loadedQuestionsState
    val isLoadingState = remember { mutableStateOf(true) }
    var isLoading by isLoadingState
    val loadErrorState = remember { mutableStateOf("") }
    var loadError by loadErrorState
    // Only read as a key of the loading effect; onRetry increments it to force a new download.
    val reloadKeyState = remember { mutableIntStateOf(0) }
    var reloadKey by reloadKeyState

    // Maps a question id to the letter chosen for it. The map is never cleared here, so answers
    // from every subject tab stay in it and are all sent at submission; picking another letter
    // replaces the earlier one.
    val userAnswers = remember { mutableStateMapOf<String, String>() }
    val currentSubjectIndexState = remember { mutableIntStateOf(0) }
    var currentSubjectIndex by currentSubjectIndexState
    val currentQuestionIndexState = remember { mutableIntStateOf(0) }
    var currentQuestionIndex by currentQuestionIndexState

    val showQuestionNavigatorState = remember { mutableStateOf(false) }
    var showQuestionNavigator by showQuestionNavigatorState
    val showSubmitDialogState = remember { mutableStateOf(false) }
    var showSubmitDialog by showSubmitDialogState
    val showCalculatorState = remember { mutableStateOf(false) }
    var showCalculator by showCalculatorState
    val isSpeakingState = remember { mutableStateOf(false) }
    var isSpeaking by isSpeakingState
    val isTtsReadyState = remember { mutableStateOf(false) }
    var isTtsReady by isTtsReadyState

    // The engine is declared lateinit because its own init listener must refer to it before the
    // constructor call has returned. The listener runs later; on SUCCESS it sets US English and
    // marks the engine ready, and on any other status isTtsReady stays false, so readQuestion does
    // nothing.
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

    // With Unit as key this runs once when the screen enters composition; the result of
    // TtsDisposable is what runs when the screen leaves it.
    DisposableEffect(Unit) {
        TtsDisposable(ttsEngine)
    }

    // Downloads the questions; reloadKey and paymentVerified are keys so a Retry tap or a
    // confirmed payment both start a new download.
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
        // An unpaid session never calls the server; the spinner is cleared and the question list
        // emptied.
        if (requiresPayment && !paymentVerified) {
            isLoading = false
            loadError = "Payment is required before this examination can start."
            loadedQuestions = emptyList()
            return@LaunchedEffect
        }

        // The subject and question positions go back to zero so every download, including a retry,
        // starts at the first question of the first subject.
        isLoading = true
        loadError = ""
        loadedQuestions = emptyList()
        currentSubjectIndex = 0
        currentQuestionIndex = 0

        try {
            // sessionNumber is passed as the session id; for mocks and finals the loader picks
            // mockId or finalId instead.
            val loadResult = loadQuestionsFromServer(
                sessionId = sessionNumber,
                isMockCbt = isMockCbt,
                mockId = mockId,
                isFinalCbt = isFinalCbt,
                finalId = finalId
            )

            // The first element is the loader's success flag and the second its message, which
            // becomes the error page text.
            if (loadResult.first != true) {
                loadError = loadResult.second
                return@LaunchedEffect
            }

            // Keeps a question only when its subject matches at least one registered subject under
            // subjectsMatch. Example: registered "English Language" and "Maths" keep questions
            // tagged "english" and "Mathematics" but drop one tagged "Biology".
            val filteredQuestions = (loadResult.third ?: emptyList())
                .filter { question ->
                    offlineSubjects.any { registeredSubject ->
                        subjectsMatch(registeredSubject, question.subject)
                    }
                }

            // The server can return questions, all for subjects the student did not register; this
            // case gets its own message naming the exam.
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

            loadedQuestions = filteredQuestions
        } catch (error: Exception) {
            // A thrown exception shows its message, or the fallback text when the message is null.
            loadError = error.message ?: "Unable to load examination questions."
        } finally {
            // Runs on every path, including the early returns inside try, so the spinner never
            // stays up after the effect ends.
            isLoading = false
        }
    }

    // An out-of-range index falls back to the first registered subject, and an empty subject list
    // falls back to "English Language".
    val currentSubjectName = offlineSubjects.getOrElse(currentSubjectIndex) {
        offlineSubjects.firstOrNull() ?: "English Language"
    }

    // Recomputed from the full list on every recomposition, so a subject switch needs no separate
    // loading step.
    val currentSubjectQuestions = loadedQuestions.filter {
        subjectsMatch(currentSubjectName, it.subject)
    }

    // Null when the subject has no questions or the index is past its end; the content then shows
    // the empty-subject page instead of a question card.
    val currentQuestionItem = currentSubjectQuestions.getOrNull(currentQuestionIndex)

    // Switching subject stops any reading. The handlers that switch subject set the question index
    // themselves, so Previous and the navigator can land past a subject's first question.
    LaunchedEffect(currentSubjectName) {
        // The isSpeaking check avoids stopping the engine when nothing is being read.
        if (isSpeaking) {
            ttsEngine.stop()
            isSpeaking = false
        }
    }

    // Keyed on durationMinutes, so a new duration restarts the countdown. Values below 1 count as
    // 1 minute, so 0 gives 60 seconds and 120 gives 7200.
    var remainingTimeInSeconds by remember(durationMinutes) {
        mutableIntStateOf(durationMinutes.coerceAtLeast(1) * 60)
    }
    // Becomes false once submission starts or time runs out; being a key of the timer effect, that
    // change restarts the effect, which then returns at once.
    val timerRunningState = remember { mutableStateOf(true) }
    var timerRunning by timerRunningState

    // An unpaid session keeps the clock still; the screen shows the payment page then, so the full
    // duration remains once payment is confirmed.
    LaunchedEffect(timerRunning, durationMinutes, paymentVerified) {
        if (requiresPayment && !paymentVerified) {
            return@LaunchedEffect
        }
        if (!timerRunning) {
            return@LaunchedEffect
        }

        // The flag and the count are checked again after each one-second delay, because submission
        // may stop the timer during the delay and no second should be taken after that.
        while (timerRunning && remainingTimeInSeconds > 0) {
            delay(1000)

            if (timerRunning && remainingTimeInSeconds > 0) {
                remainingTimeInSeconds -= 1
            }
        }

        // Submit automatically when time runs out.
        if (remainingTimeInSeconds == 0 && timerRunning) {
            // Clearing the flag first stops the loop from ending in a second submission.
            // submitExam launches its request in the screen's coroutine scope, so the restart of
            // this effect caused by the flag change does not cancel the submission.
            timerRunning = false
            ttsEngine.stop()
            isSpeaking = false

            submitExam(
                isPaidExam = requiresPayment,
                hasPaid = paymentVerified,
                isMockCbt = isMockCbt,
                isFinalCbt = isFinalCbt,
                mockId = mockId,
                finalId = finalId,
                studentId = studentId,
                phoneNumber = phoneNumber,
                answers = userAnswers,
                scope = scope,
                submitError = submitErrorState,
                completedExam = completedExamState,
                isSubmitting = isSubmittingState,
                sessionNumber = sessionNumber,
                registeredSubjects = offlineSubjects,
                studentPreferences = sharedPreferences,
                tts = ttsEngine,
                examRepository = repository,
                localExamId = localExamId,
                onSubmit = onSubmit,
                questions = loadedQuestionsState,
                timerRunning = timerRunningState,
                isSpeaking = isSpeakingState
            )
        }
    }

    // Splits the remaining seconds for display. Example: 7325 seconds is 2 hours, 2 minutes and 5
    // seconds and shows "02:02:05"; 299 seconds has no hour part and shows "04:59".
    val hours = remainingTimeInSeconds / 3600
    val minutes = (remainingTimeInSeconds % 3600) / 60
    val seconds = remainingTimeInSeconds % 60

    val timeDisplay =
        if (hours > 0) {
            "%02d:%02d:%02d".format(hours, minutes, seconds)
        } else {
            "%02d:%02d".format(minutes, seconds)
        }

    // True for the last five minutes (300 seconds or less); passed on as timeLow to switch the
    // timer box to the danger colour.
    val blinking = remainingTimeInSeconds <= 5 * 60

    // Returning here still leaves the effects declared above running; only the drawing stops at
    // this point.
    if ((isMockCbt || isFinalCbt) && !completionCheckFinished) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            color = background
        ) {
            CbtScreenLoading(color = navyBlue)
        }
        return
    }

    // A mock or final with a completed local attempt, or whose status lookup failed, gets a screen
    // that only offers going back.
    if ((isMockCbt || isFinalCbt) && completedExam) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            color = background
        ) {
            CbtScreenCompleted(
                isMock = isMockCbt,
                mockNumber = mockId,
                finalNumber = finalId,
                color = navyBlue,
                bodyColor = gray,
                buttonTextColor = white,
                onGoBack = onBack
            )
        }
        return
    }

    // Checked after the completed-exam screens; with requiresPayment false for mocks and finals,
    // this page is only ever reached by paid sessions.
    if (requiresPayment && !paymentVerified) {
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding(),
            color = background
        ) {
            CbtScreenPaymentRequired(
                isFinal = isFinalCbt,
                isMock = isMockCbt,
                sessionNumber = sessionNumber,
                paymentAmount = paymentAmount,
                color = navyBlue,
                bodyColor = gray,
                buttonTextColor = white,
                onGoBack = onBack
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
        // Gives the position of the current question across all subjects. Example: with 40, 50 and
        // 40 questions in the first three subjects, subject index 2 and question index 4 give 40 +
        // 50 + 5 = 95.
        val overallQuestionNumber = calculateGlobalQuestionNumber(
            questions = loadedQuestions,
            subjects = offlineSubjects,
            currentSubjectIndex = currentSubjectIndex,
            currentQuestionIndex = currentQuestionIndex
        )

        // The content shows the loading and error states itself. Retry bumps reloadKey, which is a
        // key of the loading effect, so the questions are fetched again.
        CbtScreenContent(
            primaryColor = darkGreen,
            textColor = white,
            dividerColor = borderGray,
            subjects = offlineSubjects,
            questions = currentSubjectQuestions,
            currentSubject = currentSubjectName,
            currentQuestion = currentQuestionItem,
            speech = ttsEngine,
            footerColor = background,
            onBack = onBack,
            isSpeaking = isSpeakingState,
            isFinal = isFinalCbt,
            isMock = isMockCbt,
            mockNumber = mockId,
            sessionNumber = sessionNumber,
            showCalculator = showCalculatorState,
            showNavigator = showQuestionNavigatorState,
            timeLow = blinking,
            dangerColor = red,
            secondaryColor = navyBlue,
            totalQuestions = loadedQuestions.size,
            questionNumber = overallQuestionNumber,
            mutedColor = darkText,
            timeText = timeDisplay,
            ttsReady = isTtsReadyState,
            questionIndex = currentQuestionIndexState,
            selectedTab = currentSubjectIndexState,
            allQuestions = loadedQuestionsState,
            isLoading = isLoadingState,
            buttonColor = blue,
            accentColor = gray,
            errorMessage = loadErrorState,
            retryCounter = reloadKeyState,
            tabColor = green,
            hintColor = lightGreen,
            answers = userAnswers,
            submitState = showSubmitDialogState,
            finishState = showSubmitDialogState
        )
    }

    // Lists each registered subject with its questions; the dialog stays until its Close button, a
    // dismiss, or a question tap clears the flag.
    if (showQuestionNavigator) {
        AlertDialog(
            onDismissRequest = { showQuestionNavigator = false },
            title = { QuestionNavigatorTitle(darkText) },
            text = {
                // One item per registered subject; a tap opens that question and closes the dialog.
                LazyColumn {
                    // SubjectQuestionItem returns a function that is called at once with this list
                    // item scope and the row index.
                    items(offlineSubjects.size) { index ->
                        SubjectQuestionItem(
                            offlineSubjects, navyBlue, loadedQuestionsState, offlineSubjects, borderGray,
                            currentSubjectIndexState, currentQuestionIndexState, showQuestionNavigatorState,
                            darkText, userAnswers, green
                        )(this, index)
                    }
                }
            },
            confirmButton = { NavigatorCloseButton(showQuestionNavigatorState, navyBlue) },
            containerColor = white
        )
    }

    // submitExam sets isSubmitting while its request runs. The confirm button is disabled while it
    // is true, which blocks a second submission.
    if (showSubmitDialog) {
        // The confirm tap closes this dialog before calling submitExam, so progress and errors are
        // shown by the failure dialog and the button label, not by this dialog staying open.
        AlertDialog(
            onDismissRequest = { onSubmitDialogDismiss(showSubmitDialogState) },
            title = { SubmitDialogTitle(darkText) },
            text = { SubmitDialogMessage(isFinalCbt, isMockCbt, mockId, sessionNumber, darkText) },
            confirmButton = {
                Button(
                    onClick = {
                        showSubmitDialog = false

                        submitExam(
                            isPaidExam = requiresPayment,
                            hasPaid = paymentVerified,
                            isMockCbt = isMockCbt,
                            isFinalCbt = isFinalCbt,
                            mockId = mockId,
                            finalId = finalId,
                            studentId = studentId,
                            phoneNumber = phoneNumber,
                            answers = userAnswers,
                            scope = scope,
                            submitError = submitErrorState,
                            completedExam = completedExamState,
                            isSubmitting = isSubmittingState,
                            sessionNumber = sessionNumber,
                            registeredSubjects = offlineSubjects,
                            studentPreferences = sharedPreferences,
                            tts = ttsEngine,
                            examRepository = repository,
                            localExamId = localExamId,
                            onSubmit = onSubmit,
                            questions = loadedQuestionsState,
                            timerRunning = timerRunningState,
                            isSpeaking = isSpeakingState
                        )
                    },
                    enabled = !isSubmitting,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = green,
                        contentColor = Color.White
                    )
                ) {
                    // The label changes only while isSubmitting is true, which is seen when the
                    // dialog is opened again during a running request.
                    Text(if (isSubmitting) "Submitting..." else "Submit")
                }
            },
            dismissButton = { CancelSubmitDialogButton(showSubmitDialogState, navyBlue) },
            containerColor = white
        )
    }

    // Stays shown while submitError is non-blank; dismissing it or tapping OK sets the message
    // back to empty, which hides it.
    if (submitError.isNotBlank()) {
        AlertDialog(
            onDismissRequest = { onFailureDialogDismiss(submitErrorState) },
            title = { FailureDialogTitle(red) },
            text = { FailureDialogMessage(darkText, submitErrorState) },
            confirmButton = { FailureDialogButton(submitErrorState, navyBlue) },
            containerColor = white
        )
    }

    // The calculator dialog leaves composition when closed, so its remembered expression and
    // result start fresh on every opening.
    if (showCalculator) {
        JambCalculatorDialog(
            onDismiss = { showCalculator = false }
        )
    }
}

/**
 * Shared by the confirm button and the timer. The payment, completed-exam, in-flight and identity
 * guards run in that order and all report through submitError except the in-flight one, which
 * returns silently. The answer list is taken from the map before the request starts, so a choice
 * made while the request runs is not sent.
 */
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
    timerRunning: MutableState<Boolean>,
    isSpeaking: MutableState<Boolean>
) {
    // Payment and completion are checked before the in-flight guard, so these messages appear even
    // while a request is running.
    if (isPaidExam && !hasPaid) {
        submitError.value = "Payment is required before submitting this examination."
        return
    }

    // Here the mock test comes first, so if both flags were set the mock message would be shown.
    if ((isMockCbt || isFinalCbt) && completedExam.value) {
        submitError.value =
            if (isMockCbt) {
                "Mock CBT $mockId has already been completed. It cannot be taken again."
            } else {
                "Final CBT $finalId has already been completed. It cannot be taken again."
            }
        return
    }

    // This blocks a second tap while a request is in flight. The flag is set below and cleared in
    // the finally block on every path.
    if (isSubmitting.value) return

    // A blank student id or phone number stops the submission before any network work and asks the
    // student to log in again.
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

    // Set before the coroutine starts, so a second call in the same frame already returns at the
    // in-flight guard.
    isSubmitting.value = true
    submitError.value = ""

    // The coroutine belongs to the scope from rememberCoroutineScope, so it is cancelled if
    // CbtScreen leaves composition before the request completes.
    scope.launch {
        try {
            // sessionId is sent only when neither flag is set, while finalId and mockId each
            // follow their own flag; fields that do not apply go out as null.
            val submitRequest = SubmitExamRequest(
                studentId = studentId,
                phoneNumber = phoneNumber,
                sessionId = if (!isMockCbt && !isFinalCbt) {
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

            // Returns success flag, message and parsed reply; network work happens inside it on
            // the IO dispatcher.
            val result = submitExamToServer(submitRequest)

            // A failed submission shows the server or network message and leaves the timer and
            // speech state untouched.
            if (!result.first) {
                submitError.value = result.second
                return@launch
            }

            // A successful result with no parsed reply still counts as a failure here, because
            // none of the figures below can be worked out.
            val serverResponse = result.third ?: run {
                submitError.value =
                    "The server accepted the submission but did not return the examination score. " +
                            "Please try again."
                return@launch
            }

            // The server total is used when positive, otherwise the count of loaded questions.
            val safeTotalQuestions = if (serverResponse.totalQuestions > 0) {
                serverResponse.totalQuestions
            } else {
                questions.value.size
            }

            // Stops before the percentage division below, which would otherwise divide by zero.
            if (safeTotalQuestions <= 0) {
                submitError.value =
                    "The examination was submitted, but the total number of questions could not be determined."
                return@launch
            }

            // Each figure is clamped to the total. Example: total 0 from the server with 180
            // loaded questions, correct 150, answered 0 and 170 letters sent gives total 180,
            // answered 170, unanswered 10, wrong 20; a score of -1 falls back to 150, and a
            // percentage of 0.0 is recomputed as 150 / 180 × 100, about 83.33.
            val safeCorrect = serverResponse.correct.coerceIn(0, safeTotalQuestions)

            // A server answered count of zero or less is replaced by the number of letters
            // actually sent.
            val safeAnswered = if (serverResponse.answered > 0) {
                serverResponse.answered.coerceIn(0, safeTotalQuestions)
            } else {
                submissionAnswers.size.coerceIn(0, safeTotalQuestions)
            }

            val safeUnanswered = (safeTotalQuestions - safeAnswered).coerceAtLeast(0)

            val safeWrong = (safeAnswered - safeCorrect).coerceAtLeast(0)

            // A negative server score falls back to the correct count; any other score is kept,
            // clamped to 0 through the total.
            val safeScore = if (serverResponse.score >= 0) {
                serverResponse.score.coerceIn(0, safeTotalQuestions)
            } else {
                safeCorrect
            }

            // Only a positive server percentage is trusted; zero or below is recomputed from score
            // and total, which the check above keeps from dividing by zero.
            val safePercentage = if (serverResponse.percentage > 0.0) {
                serverResponse.percentage.coerceIn(0.0, 100.0)
            } else {
                (safeScore.toDouble() / safeTotalQuestions.toDouble()) * 100.0
            }

            try {
                // Stores the last result under fixed keys. The session id is the server's when
                // positive; otherwise a final stores 0 and any other exam stores sessionNumber, so
                // a final with server id 0 stores 0 and session 3 stores 3. The per-subject list
                // is saved as Gson JSON, and apply writes asynchronously.
                studentPreferences.edit()
                    .putInt(
                        "lastResultSessionId",
                        serverResponse.sessionId.takeIf { it > 0 }
                            ?: if (isFinalCbt) 0 else sessionNumber
                    )
                    .putInt("lastResultTotalQuestions", safeTotalQuestions)
                    .putInt("lastResultAnswered", safeAnswered)
                    .putInt("lastResultCorrect", safeCorrect)
                    .putInt("lastResultWrong", safeWrong)
                    .putInt("lastResultUnanswered", safeUnanswered)
                    .putInt("lastResultScore", safeScore)
                    .putFloat("lastResultPercentage", safePercentage.toFloat())
                    .putString("lastResultId", serverResponse.resultId ?: "")
                    .putString("lastResultCompletedAt", serverResponse.completedAt ?: "")
                    .putString(
                        "lastResultSubjects",
                        Gson().toJson(serverResponse.subjects)
                    )
                    .apply()
            } catch (e: Exception) {
                // A preferences failure is only logged; the timer still stops and the local
                // attempt is still updated.
                e.printStackTrace()
            }

            // The clock and any reading stop only after a successful, scored reply.
            timerRunning.value = false
            tts.stop()
            isSpeaking.value = false

            try {
                // Takes the latest attempt for this student and local exam id whatever its status
                // and marks it COMPLETED with the clamped figures.
                val latestAttempt = examRepository.getLatestAttempt(
                    studentId = studentId,
                    sessionId = localExamId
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
                    // check above reads it.
                    if (isMockCbt || isFinalCbt) {
                        completedExam.value = true
                    }

                    // Each subject figure from the server is stored as it came, not clamped, and
                    // linked to the attempt row by its id.
                    val subjectResults = serverResponse.subjects.map { subject ->
                        ExamSubjectResult(
                            attemptId = latestAttempt.id,
                            studentId = studentId,
                            sessionId = localExamId,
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

                    if (subjectResults.isNotEmpty()) {
                        examRepository.insertSubjectResults(subjectResults)
                    }
                }
            } catch (e: Exception) {
                // A local database failure is only logged, so onSubmit is still called.
                e.printStackTrace()
            }

            // Called only after a scored reply, once preferences and the local row have been
            // written or their failures logged.
            onSubmit()

        } catch (e: Exception) {
            // Any other exception in this block, including one thrown by onSubmit, is shown with
            // its class name and message.
            submitError.value =
                "Submission error: ${e.javaClass.simpleName}: ${e.message ?: "Unknown error"}"
        } finally {
            isSubmitting.value = false
        }
    }
}

// Composables for the loading state and for the screens that report an
// already-completed exam or a required payment, each with a go-back button.
@Composable
private fun CbtScreenLoading(
    color: Color
) {
    // Full-screen spinner shown while the mock or final status lookup is running.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(color = color)
        Spacer(Modifier.height(18.dp))
        Text(
            "Checking examination status...",
            color = color,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * The heading and text say Mock when isMock is true and Final otherwise; the only action is the
 * go-back callback.
 */
@Composable
private fun CbtScreenCompleted(
    isMock: Boolean,
    mockNumber: Int,
    finalNumber: Int,
    color: Color,
    bodyColor: Color,
    onGoBack: () -> Unit,
    buttonTextColor: Color
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            if (isMock) "Mock CBT $mockNumber Already Completed" else "Final CBT $finalNumber Already Completed",
            color = color,
            fontSize = 23.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(14.dp))
        Text(
            if (isMock) "You have already completed this Mock CBT. It cannot be taken again." else "You have already completed this Final CBT. It cannot be taken again.",
            color = bodyColor,
            fontSize = 15.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = onGoBack,
            colors = ButtonDefaults.buttonColors(containerColor = color)
        ) {
            Text("Go Back", color = buttonTextColor)
        }
    }
}

/**
 * Title chosen final first, then mock, then session; the amount is shown as passed in, with no
 * formatting.
 */
@Composable
private fun CbtScreenPaymentRequired(
    isFinal: Boolean,
    isMock: Boolean,
    sessionNumber: Int,
    color: Color,
    paymentAmount: Int,
    bodyColor: Color,
    onGoBack: () -> Unit,
    buttonTextColor: Color
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            when {
                isFinal -> "Final CBT Access"
                isMock -> "Mock CBT Access"
                else -> "Session $sessionNumber Payment Required"
            },
            color = color,
            fontSize = 23.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(14.dp))
        Text(
            "Payment of ₦$paymentAmount is required before you can start this examination.",
            color = bodyColor,
            fontSize = 15.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = onGoBack,
            colors = ButtonDefaults.buttonColors(containerColor = color)
        ) {
            Text("Go Back", color = buttonTextColor)
        }
    }
}

private fun goBack(tts: TextToSpeech, onBack: () -> Unit, isSpeaking: MutableState<Boolean>) {
    tts.stop()
    isSpeaking.value = false
    onBack()
}

/**
 * Setting the flag makes CbtScreen compose the calculator dialog.
 */
private fun openCalculator(calculatorVisible: MutableState<Boolean>) {
    calculatorVisible.value = true
}

@Composable
private fun CalculatorIcon(enabledColor: Color) {
    Icon(Icons.Filled.Calculate, "Calculator", Modifier.size(25.dp), enabledColor)
}

// The help button has no action.
private fun onHelpClick() {
}

@Composable
private fun HelpIcon(enabledColor: Color) {
    Icon(Icons.Filled.ChatBubbleOutline, "Help", Modifier.size(22.dp), enabledColor)
}

/**
 * Toggles reading of the current question: a call while speaking stops the engine, otherwise the
 * question and its four options are spoken. Nothing happens while no question is shown or before
 * the engine is ready. QUEUE_FLUSH drops anything still queued, and the utterance id is built from
 * the question id.
 */
internal fun readQuestion(
    current: JambQuestion?, tts: TextToSpeech,
    ttsReady: MutableState<Boolean>, isSpeaking: MutableState<Boolean>,
    qPosition: MutableIntState
) {
    val q = current ?: return
    if (!ttsReady.value) return
    if (isSpeaking.value) { tts.stop(); isSpeaking.value = false }
    else {
        // The spoken number is the index within the current subject plus one, so index 0 is read
        // as "Question 1", not the overall position.
        tts.speak(
            "Question ${qPosition.intValue + 1}. ${q.question}. " +
                "Option A. ${q.optionA}. Option B. ${q.optionB}. " +
                "Option C. ${q.optionC}. Option D. ${q.optionD}.",
            TextToSpeech.QUEUE_FLUSH, null, "question_${q.id}"
        )
        isSpeaking.value = true
    }
}

/**
 * Chooses icon and description from isSpeaking, so it always offers the opposite of the current
 * state.
 */
@Composable
private fun VolumeIcon(enabledColor: Color, isSpeaking: MutableState<Boolean>) {
    Icon(
        imageVector = if (isSpeaking.value) Icons.Filled.VolumeOff else Icons.Filled.VolumeUp,
        contentDescription = if (isSpeaking.value) "Stop reading" else "Read question",
        modifier = Modifier.size(22.dp),
        tint = enabledColor
    )
}

private fun selectOption(
    position: Int, tts: TextToSpeech, selected: MutableIntState,
    isSpeaking: MutableState<Boolean>, qPosition: MutableIntState
) {
    if (selected.intValue != position) { tts.stop(); isSpeaking.value = false }
    selected.intValue = position
    qPosition.intValue = 0
}

private fun incrementIndex(currentIndex: MutableIntState) {
    currentIndex.intValue += 1
}

@Composable
private fun RowScope.RetryText(textColor: Color) {
    Text("Retry", color = textColor)
}

/**
 * Wraps the question card in a single lazy item, so the whole card scrolls as one block.
 */
private fun LazyListScope.questionItems(
    labelColor: Color, question: JambQuestion?, textColor: Color,
    badgeColor: Color, subjectQuestions: List<JambQuestion>, mutedColor: Color, subjectTitle: String,
    accentColor: Color, questionIndex: MutableIntState, answers: SnapshotStateMap<String, String>,
    speech: TextToSpeech, speaking: MutableState<Boolean>
) {
    item {
        QuestionItem(
            labelColor, question, textColor, badgeColor, subjectQuestions, mutedColor, subjectTitle,
            accentColor, questionIndex, answers, speech, speaking
        )
    }
}

// Question card: subject badge, question count, question text and the four answer options.
@Composable
private fun LazyItemScope.QuestionItem(
    labelColor: Color,
    question: JambQuestion?,
    textColor: Color,
    badgeColor: Color,
    subjectQuestions: List<JambQuestion>,
    mutedColor: Color,
    subjectTitle: String,
    accentColor: Color,
    questionIndex: MutableIntState,
    answers: SnapshotStateMap<String, String>,
    speech: TextToSpeech,
    speaking: MutableState<Boolean>
) {
    // The header row shows the subject title in a badge and the size of the current subject's list
    // on the right.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .background(badgeColor, RoundedCornerShape(6.dp))
                .padding(horizontal = 9.dp, vertical = 5.dp)
        ) {
            Text(
                text = subjectTitle,
                color = accentColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(Modifier.weight(1f))
        Text(
            text = "${subjectQuestions.size} questions",
            color = mutedColor,
            fontSize = 11.sp
        )
    }
    Spacer(Modifier.height(14.dp))
    // The number shown is within the current subject, unlike the overall number in the header bar.
    Text(
        text = "Question ${questionIndex.intValue + 1}",
        color = labelColor,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
    Spacer(Modifier.height(7.dp))
    Text(
        text = question?.question.orEmpty(),
        color = textColor,
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 25.sp
    )
    Spacer(Modifier.height(20.dp))
    // Without a current question only the text area is drawn, which is then empty.
    if (question != null) {
        // Each option writes its letter under the question id, replacing any earlier choice, and
        // stops reading if it was running so the spoken options do not run on past the answer.
        AnswerOption("A", question.optionA, answers[question.id] == "A") {
            answers[question.id] = "A"
            if (speaking.value) {
                speech.stop()
                speaking.value = false
            }
        }
        Spacer(Modifier.height(9.dp))
        AnswerOption("B", question.optionB, answers[question.id] == "B") {
            answers[question.id] = "B"
            if (speaking.value) {
                speech.stop()
                speaking.value = false
            }
        }
        Spacer(Modifier.height(9.dp))
        AnswerOption("C", question.optionC, answers[question.id] == "C") {
            answers[question.id] = "C"
            if (speaking.value) {
                speech.stop()
                speaking.value = false
            }
        }
        Spacer(Modifier.height(9.dp))
        AnswerOption("D", question.optionD, answers[question.id] == "D") {
            answers[question.id] = "D"
            if (speaking.value) {
                speech.stop()
                speaking.value = false
            }
        }
    }
    Spacer(Modifier.height(30.dp))
}

// Opens the submit dialog once questions have been loaded.
private fun openDialogIfLoaded(
    allQuestions: MutableState<List<JambQuestion>>,
    dialogOpen: MutableState<Boolean>
) {
    if (allQuestions.value.isNotEmpty()) {
        dialogOpen.value = true
    }
}

// Steps back one question; at the start of a subject, jumps to the last question of the previous subject.
private fun goToPreviousQuestion(
    speech: TextToSpeech,
    subjects: List<String>,
    speaking: MutableState<Boolean>,
    questionIndex: MutableIntState,
    subjectIndex: MutableIntState,
    allQuestions: MutableState<List<JambQuestion>>
) {
    // Speech stops on every tap, even at the very first question where the position does not
    // change.
    speech.stop()
    speaking.value = false
    if (questionIndex.intValue > 0) {
        questionIndex.intValue = questionIndex.intValue - 1
    } else if (subjectIndex.intValue > 0) {
        subjectIndex.intValue = subjectIndex.intValue - 1
        // The subject index is moved first so the lookup uses the earlier subject. Example: on
        // question 0 of subject 1 with 40 questions in subject 0, the new position is subject 0,
        // question 39; an earlier subject with no questions gives question 0.
        val subject = subjects[subjectIndex.intValue]
        val previousSubjectQuestions = allQuestions.value.filter { subjectsMatch(subject, it.subject) }
        questionIndex.intValue = (previousSubjectQuestions.size - 1).coerceAtLeast(0)
    }
}

// Steps forward one question; after the last question of the last subject, shows the results.
private fun goToNextQuestion(
    speech: TextToSpeech,
    subjectQuestions: List<JambQuestion>,
    subjects: List<String>,
    speaking: MutableState<Boolean>,
    questionIndex: MutableIntState,
    subjectIndex: MutableIntState,
    showResults: MutableState<Boolean>
) {
    speech.stop()
    speaking.value = false
    // With an empty subject lastIndex is -1, so the test fails and the tap moves on to the next
    // subject.
    if (questionIndex.intValue < subjectQuestions.lastIndex) {
        questionIndex.intValue = questionIndex.intValue + 1
    } else if (subjectIndex.intValue < subjects.lastIndex) {
        subjectIndex.intValue = subjectIndex.intValue + 1
        questionIndex.intValue = 0
    } else {
        // Past the last question of the last subject the tap only raises the flag; CbtScreen
        // passes the submit dialog flag here, so it asks for confirmation instead of submitting.
        showResults.value = true
    }
}

// Label of the forward button: "Submit" on the very last question, otherwise "Next".
@Composable
private fun RowScope.NextButtonContent(
    subjects: List<String>,
    subjectQuestions: List<JambQuestion>,
    subjectIndex: MutableIntState,
    questionIndex: MutableIntState
) {
    // "Submit" only when the last subject and its last index are both current; a last subject with
    // no questions has lastIndex -1, so the label stays "Next".
    Text(
        if (subjectIndex.intValue == subjects.lastIndex && questionIndex.intValue == subjectQuestions.lastIndex) "Submit" else "Next"
    )
    Spacer(Modifier.width(3.dp))
    Icon(Icons.Filled.ArrowForward, contentDescription = null)
}

private fun closeDialog(dialogOpen: MutableState<Boolean>) {
    dialogOpen.value = false
}

@Composable
fun QuestionNavigatorTitle(textColor: Color) {
    Text("Question Navigator",
        fontWeight = FontWeight.Bold,
        color = textColor
    )
}

@Composable
fun NavigatorCloseButton(showNavigator: MutableState<Boolean>, textColor: Color) {
    // Closing writes false through the same holder the menu button sets to true.
    TextButton(
        onClick = { writeShowNavigatorState(showNavigator, false) }
    ) {
        Text(text = "Close", color = textColor, fontWeight = FontWeight.Bold)
    }
}

/**
 * Dismissing the submit dialog only closes it; no submission starts.
 */
fun onSubmitDialogDismiss(showSubmitDialog: MutableState<Boolean>) {
    writeShowSubmitDialogState(showSubmitDialog, false)
}

@Composable
fun SubmitDialogTitle(
    textColor: Color,
) {
    Text(text = "Submit Examination?", color = textColor, fontWeight = FontWeight.Bold)
}

@Composable
fun SubmitDialogMessage(
    isFinalMode: Boolean,
    isMockMode: Boolean,
    mockNumber: Int,
    sessionNumber: Int,
    textColor: Color,
){
    // Message chosen final first, then mock, then session, the same order as the header.
    Text(
        text = if (isFinalMode) {
            "Are you sure you want to submit the Final CBT examination?"
        } else if (isMockMode) {
            "Are you sure you want to submit Mock CBT ${mockNumber}?"
        } else {
            "Are you sure you want to submit Session ${sessionNumber}?"
        },
        color = textColor,
        fontSize = 14.sp
    )
}

@Composable
fun CancelSubmitDialogButton(
    showSubmitDialog: MutableState<Boolean>,
    textColor: Color
) {
    TextButton(onClick = { writeShowSubmitDialogState(showSubmitDialog, false) }) {
        Text("Cancel", color = textColor)
    }
}

/**
 * Clearing the message hides the failure dialog, since it is shown only while the message is
 * non-blank.
 */
fun onFailureDialogDismiss(message: MutableState<String>) {
    message.value = ""
}

@Composable
fun FailureDialogTitle(textColor: Color) {
    Text(text = "Submission Failed", color = textColor, fontWeight = FontWeight.Bold)
}

@Composable
fun FailureDialogMessage(textColor: Color, message: MutableState<String>) {
    Text(readMessageState(message), color = textColor, fontSize = 14.sp)
}

@Composable
fun FailureDialogButton(
    message: MutableState<String>,
    textColor: Color
) {
    // OK does the same as dismissing: it empties the message, which removes the dialog.
    TextButton(onClick = { message.value = "" }) {
        Text("OK", color = textColor, fontWeight = FontWeight.Bold)
    }
}

// Posts the finished examination to the server and turns the reply, or any network
// failure, into a success flag, a message and the parsed server response.
private suspend fun submitExamToServer(
    request: SubmitExamRequest
): Triple<Boolean, String, SubmitExamServerResponse?> = withContext(Dispatchers.IO) {
    var connection: HttpURLConnection? = null
    try {
        // The address goes through serverUrl before the connection is opened.
        val url = URL(serverUrl("https://exam-server.example/api/submit_result.php"))
        connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            // Timeouts are in milliseconds: 20 seconds to connect and 60 seconds to read the
            // reply.
            connectTimeout = 20000
            readTimeout = 60000
            doInput = true
            doOutput = true
            useCaches = false
            setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Connection", "close")
        }

        // The request is sent as Gson JSON in UTF-8 bytes.
        val jsonBody = Gson().toJson(request)
        val bodyBytes = jsonBody.toByteArray(Charsets.UTF_8)

        // The length is the byte count, not the character count, since non-ASCII text takes more
        // than one byte in UTF-8; it must be set before the output stream is opened.
        connection.setFixedLengthStreamingMode(bodyBytes.size)
        connection.outputStream.use { outputStream ->
            outputStream.write(bodyBytes)
            outputStream.flush()
        }

        // Reading the status code waits for the server's reply.
        val responseCode = connection.responseCode

        // Error replies are read from the error stream, which can be null; a null stream becomes
        // an empty body.
        val responseStream = if (responseCode in 200..299) {
            connection.inputStream
        } else {
            connection.errorStream
        }

        val responseBody = responseStream?.let { stream ->
            BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                reader.readText()
            }
        }.orEmpty()

        // The empty-body check comes first, so an error status with no body is reported as "no
        // response body" together with its code.
        when {
            responseBody.isBlank() -> {
                Triple(false, "Server returned HTTP $responseCode but no response body.", null)
            }

            responseCode !in 200..299 -> {
                // Only the first 500 characters of an error body go into the message to keep the
                // dialog short.
                Triple(false, "Server returned HTTP $responseCode:\n${responseBody.take(500)}", null)
            }

            else -> {
                val parsedResponse = try {
                    Gson().fromJson(responseBody, SubmitExamServerResponse::class.java)
                } catch (e: Exception) {
                    // Unparseable JSON returns straight out of withContext with the start of the
                    // raw body; the finally block below still disconnects.
                    return@withContext Triple(false, "Invalid server response:\n${responseBody.take(500)}", null)
                }

                when {
                    // A 2xx reply can still fail: the success field of the parsed body decides.
                    // The parsed reply is returned on both paths, but submitExam reads it only on
                    // success.
                    parsedResponse.success -> {
                        val message = parsedResponse.message
                            ?.takeIf { it.isNotBlank() }
                            ?: "Examination submitted successfully."
                        Triple(true, message, parsedResponse)
                    }

                    else -> {
                        val message = parsedResponse.message
                            ?.takeIf { it.isNotBlank() }
                            ?: "The server could not validate your examination."
                        Triple(false, message, parsedResponse)
                    }
                }
            }
        }
    } catch (error: UnknownHostException) {
        // The specific network exceptions are caught before the general one so each gets its own
        // message; the order matters, since a general catch first would hide them.
        Triple(
            false,
            "Cannot reach the examination server.\n\nPlease check your internet connection.\n\nDetails: ${error.message ?: "Unknown host"}",
            null
        )
    } catch (error: ConnectException) {
        Triple(
            false,
            "Could not connect to the examination server.\n\nDetails: ${error.message ?: "Connection failed"}",
            null
        )
    } catch (error: SocketTimeoutException) {
        Triple(
            false,
            "The examination server took too long to respond.\n\nDetails: ${error.message ?: "Timeout"}",
            null
        )
    } catch (error: SSLException) {
        Triple(
            false,
            "Secure connection to the examination server failed.\n\nDetails: ${error.message ?: "SSL error"}",
            null
        )
    } catch (error: Exception) {
        Triple(
            false,
            "Network error while submitting examination.\n\nError: ${error.javaClass.simpleName}\nDetails: ${error.message ?: "Unknown error"}",
            null
        )
    } finally {
        // Disconnect runs on every path, including the early return for an invalid response.
        connection?.disconnect()
    }
}

@Composable
private fun JambCalculatorDialog(
    onDismiss: () -> Unit
) {
    val surface = Color.White
    val titleText = Color(0xFF0D47A1)
    val bodyText = Color(0xFF111111)
    val success = Color(0xFF168A57)
    val danger = Color(0xFFD32F2F)
    val border = Color(0xFFD7DCE2)
    val fieldBg = Color(0xFFF3F5F7)

    // Remembered inside the dialog, so both values reset when the dialog is closed and opened
    // again.
    val expression = remember { mutableStateOf("") }
    val result = remember { mutableStateOf("0") }

    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = surface,
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "Calculator",
                        color = titleText,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "JAMB Examination Calculator",
                        color = Color(0xFF6B7280),
                        fontSize = 11.sp
                    )
                }
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Filled.Close, contentDescription = "Close", tint = bodyText)
                }
            }
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Display
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Expression",
                        color = bodyText,
                        fontSize = 12.sp
                    )
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = fieldBg,
                        tonalElevation = 1.dp,
                        shadowElevation = 2.dp
                    ) {
                        Text(
                            text = expression.value.ifEmpty { "0" },
                            modifier = Modifier.padding(16.dp),
                            color = titleText,
                            fontSize = 18.sp,
                            textAlign = TextAlign.Start
                        )
                    }

                    Text(
                        text = "Result",
                        color = bodyText,
                        fontSize = 12.sp
                    )
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = fieldBg,
                        tonalElevation = 1.dp,
                        shadowElevation = 2.dp
                    ) {
                        Text(
                            text = result.value,
                            modifier = Modifier.padding(16.dp),
                            color = success,
                            fontSize = 18.sp,
                            textAlign = TextAlign.Start
                        )
                    }
                }

                // Keypad
                val keypadLayout = listOf(
                    listOf("7", "8", "9", "+"),
                    listOf("4", "5", "6", "-"),
                    listOf("1", "2", "3", "*"),
                    listOf("0", ".", "⌫", "/"),
                    listOf("(", ")", "=", "Clear")
                )

                // Each key calls one of four helpers: Clear, backspace and equals have their own,
                // and every other key, digits, point, operators and brackets, is appended as
                // written.
                keypadLayout.forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        row.forEach { key ->
                            Button(
                                onClick = {
                                    when (key) {
                                        "Clear" -> clearCalculator(expression, result)
                                        "⌫" -> deleteLastCharacter(expression, result)
                                        "=" -> calculateResult(expression, result)
                                        else -> appendValue(expression, result, key)
                                    }
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(48.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = when (key) {
                                        "=" -> Color(0xFF007BFF)
                                        "Clear" -> bodyText
                                        else -> border
                                    }
                                ),
                                shape = RoundedCornerShape(12.dp),
                                elevation = ButtonDefaults.buttonElevation(
                                    defaultElevation = 2.dp,
                                    pressedElevation = 4.dp
                                )
                            ) {
                                Text(
                                    text = key,
                                    color = if (key == "=" || key == "Clear") surface else titleText,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = {}
    )
}

/**
 * Result mirrors the raw expression until equals is pressed. Example: pressing 1, 2 and + gives
 * expression "12+" and result "12+".
 */
private fun appendValue(
    expression: MutableState<String>,
    result: MutableState<String>,
    value: String
) {
    expression.value = expression.value + value
    result.value = expression.value.ifBlank { "0" }
}

/**
 * Resets both fields to the same values the dialog starts with.
 */
private fun clearCalculator(
    expression: MutableState<String>,
    result: MutableState<String>
) {
    expression.value = ""
    result.value = "0"
}

/**
 * Does nothing on an empty expression; deleting the last character shows "0" in the result.
 */
private fun deleteLastCharacter(
    expression: MutableState<String>,
    result: MutableState<String>
) {
    if (expression.value.isNotEmpty()) {
        expression.value = expression.value.dropLast(1)
        result.value = expression.value.ifBlank { "0" }
    }
}

/**
 * A blank expression is ignored. On success the formatted value replaces the expression too, so
 * the next key carries on from the result, for example "12+3" then = gives "15" in both fields. A
 * non-finite value, such as infinity or NaN, or any thrown exception shows "Error" and keeps the
 * expression for correction.
 */
internal fun calculateResult(
    expression: MutableState<String>,
    result: MutableState<String>
) {
    if (expression.value.isBlank()) return

    try {
        val calculatedResult = evaluateCalculatorExpression(expression.value)
        if (calculatedResult.isFinite()) {
            val formattedResult = formatCalculatorResult(calculatedResult)
            expression.value = formattedResult
            result.value = formattedResult
        } else {
            result.value = "Error"
        }
    } catch (e: Exception) {
        result.value = "Error"
    }
}

// Calculator dialog content: the display and keypad layout, the key tap handling,
// and two helpers that evaluate and format a result.

@Composable
private fun JambCalculatorDialogContent(
    textColor: Color,
    display: MutableState<String>,
    accentColor: Color,
    keyBackground: Color,
    borderColor: Color,
    expression: MutableState<String>,
    utilityTextColor: Color,
    keyTextColor: Color
) {
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF101820), RoundedCornerShape(10.dp))
                .padding(horizontal = 14.dp, vertical = 18.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            Text(
                text = display.value.takeLast(28),
                color = textColor,
                fontSize = 27.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                maxLines = 1
            )
        }
        Spacer(Modifier.height(12.dp))
        val rows = listOf(
            listOf("AC", "DEL", "(", ")"),
            listOf("7", "8", "9", "÷"),
            listOf("4", "5", "6", "×"),
            listOf("1", "2", "3", "−"),
            listOf("0", ".", "=", "+")
        )
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { label ->
                    val isEqual = label == "="
                    val isUtility = label == "AC" || label == "DEL"
                    val isOperator = label in listOf("÷", "×", "−", "+")
                    val bg = when {
                        isEqual -> accentColor
                        isUtility -> Color(0xFFE8F1FF)
                        isOperator -> Color(0xFFE8F7EF)
                        else -> keyBackground
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(52.dp)
                            .padding(vertical = 3.dp)
                            .background(bg, RoundedCornerShape(8.dp))
                            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
                            .clickable {
                                when (label) {
                                    "=" -> calculateResult(expression, display)
                                    "AC" -> clearCalculator(expression, display)
                                    "DEL" -> deleteLastCharacter(expression, display)
                                    "×" -> appendValue(expression, display, "*")
                                    "÷" -> appendValue(expression, display, "/")
                                    "−" -> appendValue(expression, display, "-")
                                    else -> appendValue(expression, display, label)
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = label,
                            color = when {
                                isEqual -> textColor
                                isUtility -> utilityTextColor
                                else -> keyTextColor
                            },
                            fontSize = if (label == "DEL") 13.sp else 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
        }
        Text(
            text = "Supports +, −, ×, ÷, decimals and brackets.",
            color = Color(0xFF6B7280),
            fontSize = 10.sp,
            modifier = Modifier.padding(top = 5.dp)
        )
    }
}

/**
 * Parses with CalculatorParser, skips trailing spaces and requires the input to be fully used;
 * leftover characters throw, which calculateResult turns into "Error".
 */
private fun evaluateCalculatorExpression(expression: String): Double {
    val parser = CalculatorParser(expression)
    val value = parser.parseExpression()
    parser.skipSpaces()
    require(parser.atEnd()) { "Invalid expression" }
    return value
}

/**
 * Whole numbers drop the decimal part: 2.0 shows "2" and 2.5 shows "2.5". A value within 1e-10 of
 * a whole number counts as whole.
 */
private fun formatCalculatorResult(value: Double): String {
    val rounded = value.toLong()
    return if (abs(value - rounded) < 1e-10) rounded.toString() else value.toString()
}

// Tab for one subject: its title, question count and a bar that marks the selected tab.
@Composable
private fun SubjectTab(
    title: String,
    selected: Boolean,
    questionCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole tab is clickable; the selected tab gets the lighter blue background and a coloured
    // bar under its text.
    Column(
        modifier = modifier
            .background(if (selected) Color(0xFFE8F1FF) else Color(0xFFF1F3F5), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 3.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, color = if (selected) Color(0xFF0D47A1) else Color(0xFF333333), fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(2.dp))
        Text("$questionCount Q", color = if (selected) Color(0xFF0D47A1) else Color.Gray, fontSize = 9.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(4.dp))
        Box(Modifier.fillMaxWidth().height(3.dp).background(if (selected) Color(0xFF168A57) else Color(0xFFD5DAE1)))
    }
}

// One answer row: radio button, round letter badge and the answer text.
@Composable
private fun AnswerOption(letter: String, text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) Color(0xFFE3F2FD) else Color(0xFFF1F4F8), RoundedCornerShape(9.dp))
            .border(if (selected) 1.5.dp else 1.dp, if (selected) Color(0xFF1976D2) else Color(0xFFD7DCE2), RoundedCornerShape(9.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The radio button has the same handler as the row, so tapping either chooses the option.
        RadioButton(selected = selected, onClick = onClick)
        Spacer(Modifier.width(4.dp))
        Box(
            modifier = Modifier
                .size(30.dp)
                .background(if (selected) Color(0xFF1976D2) else Color.White, RoundedCornerShape(50.dp))
                .border(1.dp, if (selected) Color(0xFF1976D2) else Color(0xFFB9C0C8), RoundedCornerShape(50.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(letter, color = if (selected) Color.White else Color(0xFF333333), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(9.dp))
        Text(
            text = text,
            color = Color(0xFF111111),
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            lineHeight = 21.sp,
            modifier = Modifier.weight(1f)
        )
    }
}

/**
 * Known subject names, in any letter case, get fixed three-letter tab labels; any other name gets
 * its first three characters after trimming, upper-cased, for example "Geography" becomes "GEO".
 */
private fun subjectCode(subject: String): String = when {
    subject.equals("English Language", ignoreCase = true) -> "ENG"
    subject.equals("Mathematics", ignoreCase = true) -> "MAT"
    subject.equals("Chemistry", ignoreCase = true) -> "CHE"
    subject.equals("Physics", ignoreCase = true) -> "PHY"
    subject.equals("Biology", ignoreCase = true) -> "BIO"
    subject.equals("Agricultural Science", ignoreCase = true) -> "AGR"
    subject.equals("Commerce", ignoreCase = true) -> "COM"
    subject.equals("Christian Religious Studies", ignoreCase = true) -> "CRS"
    subject.equals("Islamic Religious Studies", ignoreCase = true) -> "IRS"
    subject.equals("Economics", ignoreCase = true) -> "ECO"
    subject.equals("Government", ignoreCase = true) -> "GOV"
    subject.equals("Literature in English", ignoreCase = true) -> "LIT"
    else -> subject.trim().take(3).uppercase()
}

/**
 * Trims, lower-cases, folds runs of whitespace into one space and then turns hyphens into spaces.
 * Example: "  English   Language " becomes "english language".
 */
private fun normalizeSubject(subject: String): String {
    return subject
        .trim()
        .lowercase()
        .replace(Regex("\\s+"), " ")
        .replace("-", " ")
}

// Compares two subject names after normalising them and mapping short forms to full names.
internal fun subjectsMatch(registeredSubject: String, serverSubject: String): Boolean {
    var registered = normalizeSubject(registeredSubject)
    var server = normalizeSubject(serverSubject)

    // Equal names after normalising match at once; only otherwise are the short forms expanded.
    if (registered == server) {
        return true
    }

    // The same alias table is applied to both sides, so a short form on either side matches the
    // full name. Example: "Maths"? No: "math" becomes "mathematics", so "Math" matches
    // "Mathematics", while "Maths" is not in the table and matches only itself.
    registered = when (registered) {
        "agric", "agriculture", "agricscience" -> "agricultural science"
        "bio" -> "biology"
        "chem" -> "chemistry"
        "phys" -> "physics"
        "math" -> "mathematics"
        "english" -> "english language"
        "literature" -> "literature in english"
        "com" -> "commerce"
        "crs", "christian religious" -> "christian religious studies"
        "irs", "islamic religious" -> "islamic religious studies"
        else -> registered
    }

    server = when (server) {
        "agric", "agriculture", "agricscience" -> "agricultural science"
        "bio" -> "biology"
        "chem" -> "chemistry"
        "phys" -> "physics"
        "math" -> "mathematics"
        "english" -> "english language"
        "literature" -> "literature in english"
        "com" -> "commerce"
        "crs", "christian religious" -> "christian religious studies"
        "irs", "islamic religious" -> "islamic religious studies"
        else -> server
    }

    // After alias expansion the names must be equal; there is no partial or prefix match.
    return registered == server
}

/**
 * Adds the question counts of all subjects before the current one and the one-based position
 * within the current one; later subjects add nothing.
 */
internal fun calculateGlobalQuestionNumber(
    questions: List<JambQuestion>,
    subjects: List<String>,
    currentSubjectIndex: Int,
    currentQuestionIndex: Int
): Int {
    var questionNumber = 0
    // Only the first four subjects are counted, the same limit used when building offlineSubjects.
    subjects.take(4).forEachIndexed { index, subjectName ->
        val subjectQuestions = questions.filter { question -> subjectsMatch(subjectName, question.subject) }
        if (index < currentSubjectIndex) {
            questionNumber += subjectQuestions.size
        } else if (index == currentSubjectIndex) {
            questionNumber += 1 + currentQuestionIndex
        }
    }

    // Never below 1, so an empty question list still reads "Question 1".
    return questionNumber.coerceAtLeast(1)
}

// ============================================================
// STRICT SERVER LOADER
// Loads final CBT, mock CBT or session questions from the questions server.
// ============================================================
internal suspend fun loadQuestionsFromServer(
    sessionId: Int,
    isMockCbt: Boolean = false,
    mockId: Int = 0,
    isFinalCbt: Boolean = false,
    finalId: Int = 0
): Triple<Boolean, String, List<JambQuestion>?> = withContext(Dispatchers.IO) {
    // Ids are checked in the final, mock, session order, and a non-positive id fails before any
    // connection is made.
    if (isFinalCbt && finalId <= 0) {
        return@withContext Triple(false, "Invalid Final CBT ID.", null)
    }

    if (isMockCbt && mockId <= 0) {
        return@withContext Triple(false, "Invalid Mock CBT ID.", null)
    }

    if (!isFinalCbt && !isMockCbt && sessionId <= 0) {
        return@withContext Triple(false, "Invalid Session ID.", null)
    }

    var connection: HttpURLConnection? = null
    try {
        // The chosen id is URL-encoded before it is put into the query string.
        val encodedId = URLEncoder.encode(
            when {
                isFinalCbt -> finalId.toString()
                isMockCbt -> mockId.toString()
                else -> sessionId.toString()
            },
            "UTF-8"
        )

        // Final, mock and session questions differ only in the query parameter name; the address
        // goes through serverUrl.
        val endpoint = when {
            isFinalCbt -> serverUrl("https://questions.example/Smartlearnapi/questions.php?final_id=$encodedId")
            isMockCbt -> serverUrl("https://questions.example/Smartlearnapi/questions.php?mock_id=$encodedId")
            else -> serverUrl("https://questions.example/Smartlearnapi/questions.php?session_id=$encodedId")
        }

        connection = URL(endpoint).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        // Timeouts are in milliseconds: 15 seconds to connect and 30 seconds to read.
        connection.connectTimeout = 15000
        connection.readTimeout = 30000
        connection.setRequestProperty("Accept", "application/json")

        val code = connection.responseCode
        // A non-2xx status reads the error stream, so a JSON error body can still reach the
        // success check below.
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream

        // A missing stream reports only the HTTP status.
        if (stream == null) {
            return@withContext Triple(false, "Server returned HTTP $code.", null)
        }

        val json = stream.bufferedReader().use { it.readText() }

        if (json.isBlank()) {
            return@withContext Triple(false, "The questions server returned an empty response.", null)
        }

        // Malformed JSON throws here and ends in the catch below, which returns the exception
        // message.
        val response = Gson().fromJson(json, QuestionsApiResponse::class.java)

        // A blank server message is replaced by a default text.
        if (!response.success) {
            return@withContext Triple(false, response.message.ifBlank { "Questions could not be loaded." }, null)
        }

        val questions = response.questions

        // An empty list fails with a message naming the exam and returns an empty list rather than
        // null.
        if (questions.isEmpty()) {
            return@withContext Triple(
                false,
                when {
                    isFinalCbt -> "Final CBT has no questions."
                    isMockCbt -> "Mock CBT $mockId has no questions."
                    else -> "Session $sessionId has no questions."
                },
                emptyList()
            )
        }

        return@withContext Triple(true, "Questions loaded successfully.", questions)
    } catch (e: Exception) {
        // Every exception, including parse errors, becomes a failed result; the message falls back
        // to a default when null.
        Triple(false, e.message ?: "Network error while loading questions.", null)
    } finally {
        connection?.disconnect()
    }
}

// Small state readers and writers used by the CbtScreen, plus a callback
// that configures text-to-speech once it is ready.

private fun readToggleState(state: MutableState<Boolean>): Boolean = state.value

private fun writeToggleState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readMessageState(state: MutableState<String>): String = state.value

private fun readElapsedState(state: MutableState<Long?>): Long? = state.value

private fun readPausedState(state: MutableState<Boolean>): Boolean = state.value

private fun writePausedState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readShowHintState(state: MutableState<Boolean>): Boolean = state.value

private fun writeShowHintState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readQuestionsState(state: MutableState<List<JambQuestion>>): List<JambQuestion> = state.value

private fun readSubmittedState(state: MutableState<Boolean>): Boolean = state.value

private fun writeSubmittedState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readAnswerState(state: MutableState<String>): String = state.value

private fun readIndexState(state: MutableIntState): Int = state.intValue

private fun readScoreState(state: MutableIntState): Int = state.intValue

private fun readCountState(state: MutableIntState): Int = state.intValue

private fun readShowNavigatorState(state: MutableState<Boolean>): Boolean = state.value

internal fun writeShowNavigatorState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readShowSubmitDialogState(state: MutableState<Boolean>): Boolean = state.value

private fun writeShowSubmitDialogState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readExpandedState(state: MutableState<Boolean>): Boolean = state.value

private fun writeExpandedState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSpeakingState(state: MutableState<Boolean>): Boolean = state.value

private fun writeSpeakingState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTtsReadyState(state: MutableState<Boolean>): Boolean = state.value

private fun writeTtsReadyState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Marks the engine ready exactly when status is SUCCESS, clearing the flag otherwise. On success
 * it sets English, a speech rate of 0.92 and normal pitch.
 */
internal fun ttsReadyCallback(
    textToSpeech: Ref.ObjectRef<TextToSpeech?>,
    ttsInitialized: MutableState<Boolean>,
    status: Int,
) {
    writeTtsReadyState(ttsInitialized, status == TextToSpeech.SUCCESS)
    if (status == TextToSpeech.SUCCESS) {
        // The engine is held like a lateinit property: reading it before assignment fails.
        (textToSpeech.element
            ?: throw UninitializedPropertyAccessException("lateinit property textToSpeech has not been initialized"))
            .language = Locale.ENGLISH
        (textToSpeech.element
            ?: throw UninitializedPropertyAccessException("lateinit property textToSpeech has not been initialized"))
            .setSpeechRate(0.92f)
        (textToSpeech.element
            ?: throw UninitializedPropertyAccessException("lateinit property textToSpeech has not been initialized"))
            .setPitch(1.0f)
    }
}

private fun readStepState(state: MutableIntState): Int = state.intValue

private fun readAutoPlayState(state: MutableState<Boolean>): Boolean = state.value

private fun writeAutoPlayState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Draws the exam body from top to bottom: header, counter and timer row, subject tabs, the main
 * area, a help button and the navigation buttons. The main area shows loading first, then an
 * error, then an empty-subject page, and only then the question card. submitState and finishState
 * are given the same holder by CbtScreen, so SUBMIT and the step past the last question open the
 * same dialog.
 */
@Composable
private fun CbtScreenContent(
    primaryColor: Color,
    textColor: Color,
    dividerColor: Color,
    subjects: List<String>,
    questions: List<JambQuestion>,
    currentSubject: String,
    currentQuestion: JambQuestion?,
    speech: TextToSpeech,
    footerColor: Color,
    onBack: () -> Unit,
    isSpeaking: MutableState<Boolean>,
    isFinal: Boolean,
    isMock: Boolean,
    mockNumber: Int,
    sessionNumber: Int,
    showCalculator: MutableState<Boolean>,
    showNavigator: MutableState<Boolean>,
    timeLow: Boolean,
    dangerColor: Color,
    secondaryColor: Color,
    totalQuestions: Int,
    questionNumber: Int,
    mutedColor: Color,
    timeText: String,
    ttsReady: MutableState<Boolean>,
    questionIndex: MutableIntState,
    selectedTab: MutableIntState,
    allQuestions: MutableState<List<JambQuestion>>,
    isLoading: MutableState<Boolean>,
    buttonColor: Color,
    accentColor: Color,
    errorMessage: MutableState<String>,
    retryCounter: MutableIntState,
    tabColor: Color,
    hintColor: Color,
    answers: SnapshotStateMap<String, String>,
    submitState: MutableState<Boolean>,
    finishState: MutableState<Boolean>,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // ── Header bar ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .background(primaryColor)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Leaving stops any reading before the back callback runs.
            IconButton(onClick = { onSpeechExit(speech, onBack, isSpeaking) }) {
                BackIcon(textColor)
            }
            Column(modifier = Modifier.weight(1f)) {
                // Header text follows the final, mock, session order.
                Text(
                    if (isFinal) "JAMB  \u2022  FINAL CBT"
                    else if (isMock) "JAMB  \u2022  MOCK CBT $mockNumber"
                    else "JAMB  \u2022  SESSION $sessionNumber",
                    color = textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    "UTME COMPUTER BASED TEST",
                    color = textColor.copy(alpha = 0.9f),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            IconButton(onClick = { openCalculator(showCalculator) }) {
                CalculatorIcon(textColor)
            }
        }

        // ── Question counter, timer and speech controls ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(textColor)
                .padding(horizontal = 14.dp, vertical = 9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // Falls back to "Questions" while nothing is loaded, avoiding "of 0".
                Text(
                    if (totalQuestions > 0) "Question $questionNumber of $totalQuestions" else "Questions",
                    color = secondaryColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    currentSubject,
                    color = mutedColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            // Background and border both switch to dangerColor in the last five minutes.
            Box(
                modifier = Modifier
                    .background(if (timeLow) dangerColor else secondaryColor, RoundedCornerShape(8.dp))
                    .border(1.dp, if (timeLow) dangerColor else secondaryColor, RoundedCornerShape(8.dp))
                    .padding(horizontal = 13.dp, vertical = 7.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "\u23f1  $timeText",
                    color = textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }
            // Opens the question navigator dialog drawn by CbtScreen.
            IconButton(onClick = { writeShowNavigatorState(showNavigator, true) }) {
                MenuIcon(secondaryColor)
            }
            // The icon follows isSpeaking, offering "Stop reading" while speaking and "Read question"
            // otherwise.
            IconButton(onClick = { readQuestion(currentQuestion, speech, ttsReady, isSpeaking, questionIndex) }) {
                VolumeIcon(secondaryColor, isSpeaking)
            }
        }
        HorizontalDivider(color = dividerColor)

        // ── Subject tabs ──
        if (subjects.isNotEmpty()) {
            // Tabs are drawn only when there are subjects; each shares the row width equally
            // through weight.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(textColor)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                // Each count is worked out from the full question list, so a tab shows its total
                // even when it is not selected.
                subjects.forEachIndexed { index, subject ->
                    SubjectTab(
                        subjectCode(subject),
                        tabIndexOf(selectedTab) == index,
                        questionsOf(allQuestions).count { subjectsMatch(subject, it.subject) },
                        { onSubjectSelected(index, speech, selectedTab, isSpeaking, questionIndex) },
                        Modifier.weight(1f),
                    )
                }
            }
        }

        // Loading wins over an error message, so a retry hides the old error while the new
        // download runs.
        if (isLoadingOf(isLoading)) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(color = buttonColor)
                Spacer(Modifier.height(16.dp))
                Text(
                    "Loading examination questions...",
                    color = mutedColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.height(5.dp))
                Text(
                    if (isFinal) "Final CBT" else if (isMock) "Mock CBT $mockNumber" else "Session $sessionNumber",
                    color = accentColor,
                    fontSize = 12.sp,
                )
            }
        } else if (errorOf(errorMessage).isNotBlank()) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(25.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "Unable to Load Questions",
                    color = dangerColor,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    errorOf(errorMessage),
                    color = mutedColor,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(15.dp))
                // Retry only bumps the counter; the loading effect in CbtScreen, keyed on it, does
                // the download.
                Button(
                    onClick = { onRetry(retryCounter) },
                    colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
                ) {
                    RetryLabel(textColor)
                }
            }
        } else if (questions.isEmpty()) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(25.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "No Questions for $currentSubject",
                    color = secondaryColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    if (isFinal) "The server did not return questions for this subject in Final CBT."
                    else if (isMock) "The server did not return questions for this subject in Mock CBT $mockNumber."
                    else "The server did not return questions for this subject in Session $sessionNumber.",
                    color = accentColor,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            ) {
                // Arguments are positional: tabColor becomes the question label colour, mutedColor
                // the question text, hintColor the badge background, accentColor the question
                // count and primaryColor the subject title.
                questionItems(
                    tabColor,
                    currentQuestion,
                    mutedColor,
                    hintColor,
                    questions,
                    accentColor,
                    currentSubject,
                    primaryColor,
                    questionIndex,
                    answers,
                    speech,
                    isSpeaking,
                )
            }
        }

        // ── Help button ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(footerColor)
                .padding(top = 3.dp, end = 18.dp),
            horizontalArrangement = Arrangement.End,
        ) {
            Box(
                modifier = Modifier
                    .background(buttonColor, RoundedCornerShape(50.dp))
                    .clickable {},
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Send,
                    "Help",
                    modifier = Modifier.padding(12.dp),
                    tint = textColor,
                )
            }
        }
        Spacer(Modifier.height(4.dp))

        // ── Submit / previous / next buttons ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(textColor)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Does nothing until questions are loaded, so an empty exam cannot be submitted from
            // here.
            Button(
                onClick = { openDialogIfLoaded(allQuestions, submitState) },
                modifier = Modifier
                    .weight(1f)
                    .height(50.dp),
                shape = RoundedCornerShape(7.dp),
                colors = ButtonDefaults.buttonColors(containerColor = tabColor),
            ) {
                SubmitLabel()
            }
            // Receives the full question list so it can find the previous subject's last index.
            Button(
                onClick = { goToPreviousQuestion(speech, subjects, isSpeaking, questionIndex, selectedTab, allQuestions) },
                modifier = Modifier
                    .weight(1f)
                    .height(50.dp),
                shape = RoundedCornerShape(7.dp),
                colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
            ) {
                PreviousLabel()
            }
            // Receives only the current subject's list, which decides when to move to the next
            // subject.
            Button(
                onClick = {
                    goToNextQuestion(speech, questions, subjects, isSpeaking, questionIndex, selectedTab, finishState)
                },
                modifier = Modifier
                    .weight(1f)
                    .height(50.dp),
                shape = RoundedCornerShape(7.dp),
                colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
            ) {
                NextButtonContent(
                    subjects = subjects,
                    subjectQuestions = questions,
                    subjectIndex = selectedTab,
                    questionIndex = questionIndex,
                )
            }
        }
    }
}

/**
 * Speech is stopped before onBack so reading does not continue after leaving the screen.
 */
fun onSpeechExit(
    speech: TextToSpeech,
    onBack: () -> Unit,
    isSpeaking: MutableState<Boolean>,
) {
    speech.stop()
    isSpeaking.value = false

    onBack()
}

fun onExitDialogDismiss(
    showExitDialog: MutableState<Boolean>,
) {
    showExitDialog.value = false
}

@Composable
private fun BackIcon(textColor: Color) {
    Icon(
        Icons.Filled.ArrowBack,
        "Back",
        tint = textColor,
        modifier = Modifier.padding(4.dp)
    )
}

@Composable
private fun CloseIcon(textColor: Color) {
    Icon(
        Icons.Filled.Close,
        "Exit CBT",
        tint = textColor,
        modifier = Modifier.padding(4.dp)
    )
}

@Composable
private fun MenuIcon(secondaryColor: Color) {
    Icon(
        Icons.Filled.Menu,
        null,
        tint = secondaryColor,
        modifier = Modifier.padding(8.dp)
    )
}

@Composable
private fun NextIcon(
    secondaryColor: Color,
    isSpeaking: MutableState<Boolean>,
) {
    Icon(
        Icons.Filled.KeyboardArrowRight,
        if (isSpeaking.value) "Stop" else "Speak",
        tint = secondaryColor,
        modifier = Modifier.padding(8.dp).size(22.dp)
    )
}

/**
 * The tab changes first; speech then stops and the position goes back to the first question of
 * that subject.
 */
fun onSubjectSelected(
    index: Int,
    speech: TextToSpeech,
    selectedTab: MutableIntState,
    isSpeaking: MutableState<Boolean>,
    questionIndex: MutableIntState,
) {
    selectedTab.intValue = index

    speech.stop()
    isSpeaking.value = false
    questionIndex.intValue = 0
}

/**
 * Each tap adds one, so every Retry is a new key value and always restarts the loading effect.
 */
fun onRetry(retryCounter: MutableIntState) {
    retryCounter.intValue += 1
}

@Composable
private fun RetryLabel(textColor: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Retry", color = textColor, fontSize = 14.sp)
        Spacer(Modifier.width(8.dp))
        Text("↻", color = textColor, fontSize = 18.sp)
    }
}

fun onSubmitClicked(
    allQuestions: MutableState<List<JambQuestion>>,
    submitState: MutableState<Boolean>,
) {
    submitState.value = true
}

fun onSkipSubject(
    speech: TextToSpeech,
    subjects: List<String>,
    isSpeaking: MutableState<Boolean>,
    questionIndex: MutableIntState,
    selectedTab: MutableIntState,
    allQuestions: MutableState<List<JambQuestion>>,
) {
    speech.stop()
    isSpeaking.value = false

    val nextIdx = tabIndexOf(selectedTab) + 1

    if (nextIdx < subjects.size) {
        selectedTab.intValue = nextIdx
        questionIndex.intValue = 0
    }
}

fun onFinish(
    speech: TextToSpeech,
    questions: List<JambQuestion>,
    subjects: List<String>,
    isSpeaking: MutableState<Boolean>,
    questionIndex: MutableIntState,
    selectedTab: MutableIntState,
    finishState: MutableState<Boolean>,
) {
    speech.stop()
    isSpeaking.value = false

    // Next question, then next subject, and only after the last one the exam is finished
    if (questionIndex.intValue < questions.lastIndex) {
        questionIndex.intValue += 1
    } else if (tabIndexOf(selectedTab) < subjects.lastIndex) {
        selectedTab.intValue = tabIndexOf(selectedTab) + 1
        questionIndex.intValue = 0
    } else {
        finishState.value = true
    }
}

@Composable
private fun SubmitLabel() =
    Text("SUBMIT", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp)

@Composable
private fun PreviousLabel() =
    Text("PREVIOUS", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp)

@Composable
private fun FinishLabel(
    questions: List<JambQuestion>,
    subjects: List<String>,
    selectedTab: MutableIntState,
    questionIndex: MutableIntState,
) {
    val isLast =
        tabIndexOf(selectedTab) == subjects.lastIndex &&
                questionIndex.intValue == questions.lastIndex
    Text(
        if (isLast) "FINISH" else "FINISH",
        color = Color.White,
        fontWeight = FontWeight.Bold,
        fontSize = 13.sp,
    )
}

private fun tabIndexOf(selectedTab: MutableIntState): Int = selectedTab.intValue

private fun questionsOf(allQuestions: MutableState<List<JambQuestion>>) = allQuestions.value

private fun isLoadingOf(isLoading: MutableState<Boolean>) = isLoading.value

private fun errorOf(errorMessage: MutableState<String>) = errorMessage.value
