package com.galvira.mycbtapp.screens

import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.data.local.ExamRepository
import kotlinx.coroutines.CoroutineScope

@Composable
fun QuestionNavigatorTitle(highlightedQuestions: Color) {
    Text("Question Navigator",
        fontWeight = FontWeight.Bold,
        color = highlightedQuestions
    )
}

@Composable
fun QuestionNavigatorGrid(
    displayedQuestions: List<Question>,
    highlightedQuestions: Color,
    readAloudActive: MutableState<Boolean>,
    removeOptionsHighlights: Color,
    positiveHighlights: MutableIntState,
    positiveOptionIndex: MutableIntState,
    positiveSelectedIndex: MutableState<Boolean>,
    negOptionsHighlights: Color,
    colorHighlights: SnapshotStateMap<Int, String>,
    enabledSpan: Color,
) {
    LazyColumn {
        // One entry per question; tapping an entry makes it the current question
        items(displayedQuestions) { question ->
            val index = displayedQuestions.indexOf(question)
            // The index comes from indexOf, which returns the first equal element. If two entries
            // in displayedQuestions are equal, both rows show the same number and navigate to the
            // same position.
            val isCurrent = positiveOptionIndex.intValue == index
            // A question counts as answered when colorHighlights has an entry keyed by its
            // position in displayedQuestions.
            val isAnswered = colorHighlights.containsKey(index)
            // The tap stores the list position, not the question itself, so positiveOptionIndex
            // stays tied to the order of displayedQuestions.
            TextButton(onClick = { positiveOptionIndex.intValue = index }) {
                Text(
                    text = "Question ${index + 1}",
                    color = when {
                        // Being current outranks being answered, so the current question keeps its
                        // highlight even after it is answered.
                        isCurrent -> highlightedQuestions
                        isAnswered -> removeOptionsHighlights
                        else -> negOptionsHighlights
                    }
                )
            }
        }
    }
}

@Composable
fun NavigatorCloseButton(showNavigator: MutableState<Boolean>, prevPageButtonColor: Color) {
    TextButton(
        onClick = { setNavigatorVisible(showNavigator, false) }
    ) {
        Text(text = "Close", color = prevPageButtonColor, fontWeight = FontWeight.Bold)
    }
}

fun onSubmitDialogDismiss(showSubmitDialog: MutableState<Boolean>) {
    setSubmitDialogVisible(showSubmitDialog, false)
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
    // Final mode wins over mock mode, and mock wins over session. If several flags are set, only
    // the first matching message is shown, and only its number appears.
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
fun ConfirmSubmitDialogButton(
    tts: TextToSpeech,
    isFinalMode: Boolean,
    isMockMode: Boolean,
    isSessionMode: Boolean,
    isPracticeMode: Boolean,
    mockNumber: Int,
    sessionNumber: Int,
    coroutineScope: CoroutineScope,
    currentSessionIndex: Int,
    questions: List<Question>,
    preferences: SharedPreferences,
    repository: ExamRepository,
    totalSeconds: Int,
    onSubmitted: () -> Unit,
    showSubmitDialog: MutableState<Boolean>,
    readAloudActive: MutableState<Boolean>,
    submitInProgress: MutableState<Boolean>,
    examType: String,
    examKey: String,
    userAnswers: SnapshotStateMap<Int, String>,
    correctAnswers: MutableState<Int>,
    wrongAnswers: MutableState<Int>,
    score: MutableState<Int>,
    examSubmitted: MutableState<Boolean>,
    highlightedQuestions: Color,
){
    // The dialog closes and speech stops before submitExam runs, so read-aloud does not keep
    // talking over the submission. submitInProgress is reset to false before the call.
    TextButton(onClick = {
        setSubmitDialogVisible(showSubmitDialog, false)
        setReadAloudActive(readAloudActive, false)
        tts.stop()
        setSubmitInProgress(submitInProgress, false)

        submitExam(
            isFinalMode,
            isMockMode,
            isSessionMode,
            isPracticeMode,
            mockNumber,
            sessionNumber,
            examType,
            examKey,
            userAnswers,
            coroutineScope,
            correctAnswers,
            wrongAnswers,
            score,
            currentSessionIndex,
            questions,
            preferences,
            tts,
            repository,
            totalSeconds,
            onSubmitted,
            examSubmitted,
            readAloudActive,
            submitInProgress
        )
    }) {
        Text("Submit", color = highlightedQuestions, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun CancelSubmitDialogButton(
    showSubmitDialog: MutableState<Boolean>,
    prevPageButtonColor: Color
) {
    TextButton(onClick = { setSubmitDialogVisible(showSubmitDialog, false) }) {
        Text("Cancel", color = prevPageButtonColor)
    }
}

/**
 * Dismissing the dialog clears the message in the same way as the OK button below.
 */
fun onFailureDialogDismiss(message: MutableState<String>) {
    writeMessage(message, "")
}

@Composable
fun FailureDialogTitle(minOptionSelection: Color) {
    Text(text = "Submission Failed", color = minOptionSelection, fontWeight = FontWeight.Bold)
}

@Composable
fun FailureDialogMessage(prevPageButtonColor: Color, message: MutableState<String>) {
    Text(readMessage(message), color = prevPageButtonColor, fontSize = 14.sp)
}

@Composable
fun FailureDialogButton(
    message: MutableState<String>,
    minOptionSelection: Color
) {
    TextButton(onClick = { writeMessage(message, "") }) {
        Text("OK", color = minOptionSelection, fontWeight = FontWeight.Bold)
    }
}

/**
 * This hides the failure dialog through its visibility flag and leaves the message text unchanged.
 */
fun hideFailureDialog(state: MutableState<Boolean>) {
    setFailureDialogVisible(state, false)
}
