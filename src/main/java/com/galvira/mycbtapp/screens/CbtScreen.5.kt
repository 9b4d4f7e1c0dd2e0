package com.galvira.mycbtapp.screens

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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
        // The weighted spacer pushes the question count to the right edge.
        Spacer(Modifier.weight(1f))
        Text(
            text = "${subjectQuestions.size} questions",
            color = mutedColor,
            fontSize = 11.sp
        )
    }
    Spacer(Modifier.height(14.dp))
    Text(
        text = "Question ${questionIndex.intValue + 1}",
        color = labelColor,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold
    )
    Spacer(Modifier.height(7.dp))
    val text = question?.question.orEmpty()
    Text(
        text = text,
        color = textColor,
        fontSize = 17.sp,
        fontWeight = FontWeight.SemiBold,
        lineHeight = 25.sp
    )
    Spacer(Modifier.height(20.dp))
    // Without a question, only an empty question text is shown and no options appear.
    if (question != null) {
        // Answers are keyed by question id, so picking another option overwrites the earlier one.
        // Choosing an option also stops any reading in progress.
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
    // The dialog stays closed while no questions are loaded.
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
    // Speech is stopped before the index changes, so reading of the old question never continues
    // over the new one.
    speech.stop()
    speaking.value = false
    if (questionIndex.intValue > 0) {
        questionIndex.intValue = questionIndex.intValue - 1
    } else if (subjectIndex.intValue > 0) {
        subjectIndex.intValue = subjectIndex.intValue - 1
        val subject = subjects[subjectIndex.intValue]
        // The passed-in subjectQuestions belong to the current subject, so the previous subject's
        // list is rebuilt here with the same subjectsMatch filter.
        val previousSubjectQuestions = allQuestions.value.filter { subjectsMatch(subject, it.subject) }
        // If the previous subject has no matching questions, the index stays at 0 instead of -1. A
        // subject with 20 questions lands on index 19.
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
    // lastIndex is -1 for an empty list, so a subject with no questions is skipped to the next
    // subject, or to the results if it is the last.
    if (questionIndex.intValue < subjectQuestions.lastIndex) {
        questionIndex.intValue = questionIndex.intValue + 1
    } else if (subjectIndex.intValue < subjects.lastIndex) {
        subjectIndex.intValue = subjectIndex.intValue + 1
        // A new subject always starts at its first question.
        questionIndex.intValue = 0
    } else {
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
    // "Submit" needs both the last subject and its last question. With an empty subjects list,
    // lastIndex is -1 and the label stays "Next".
    Text(
        if (subjectIndex.intValue == subjects.lastIndex && questionIndex.intValue == subjectQuestions.lastIndex) "Submit" else "Next"
    )
    Spacer(Modifier.width(3.dp))
    Icon(Icons.Filled.ArrowForward, contentDescription = null)
}

private fun closeDialog(dialogOpen: MutableState<Boolean>) {
    dialogOpen.value = false
}
