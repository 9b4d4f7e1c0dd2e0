package com.galvira.mycbtapp.screens

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state of its own. Every mutable holder is passed in and changed only by the top-level
 * handlers below, so the caller owns all exam state.
 */
@Composable
private fun CbtScreenContent(
    primaryColor: Color,
    textColor: Color,
    dividerColor: Color,
    subjects: List<String>,
    questions: List<JambQuestion>,
    currentSubject: String,
    currentQuestion: JambQuestion,
    speech: TextToSpeech,
    footerColor: Color,
    onBack: () -> Unit,
    ttsEnabled: MutableState<Boolean>,
    isFinal: Boolean,
    isMock: Boolean,
    mockNumber: Int,
    sessionNumber: Int,
    showExitDialog: MutableState<Boolean>,
    timeLow: Boolean,
    dangerColor: Color,
    secondaryColor: Color,
    totalQuestions: Int,
    questionNumber: Int,
    mutedColor: Color,
    timeText: String,
    answerState: MutableState<String>,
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
            IconButton(onClick = { onSpeechExit(speech, onBack, ttsEnabled) }) {
                BackIcon(textColor)
            }
            Column(modifier = Modifier.weight(1f)) {
                // isFinal is checked before isMock, so a final exam never shows a mock number.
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
            IconButton(onClick = { onExitDialogDismiss(showExitDialog) }) {
                CloseIcon(textColor)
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
                // With zero questions the header shows "Questions" rather than "Question 1 of 0".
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
            // timeLow switches both fill and border to dangerColor, so the badge has no two-tone
            // edge when time is short.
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
            IconButton(onClick = {}) {
                MenuIcon(secondaryColor)
            }
            // The icon's description follows ttsEnabled, reading "Stop" while speaking and "Speak"
            // otherwise.
            IconButton(onClick = { onNextQuestion(currentQuestion, speech, answerState, ttsEnabled, questionIndex) }) {
                NextIcon(secondaryColor, ttsEnabled)
            }
        }
        HorizontalDivider(color = dividerColor)

        // ── Subject tabs ──
        if (subjects.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(textColor)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
            ) {
                // The count on each tab comes from allQuestions, not the filtered questions. So
                // every tab shows its own total whichever tab is selected.
                subjects.forEachIndexed { index, subject ->
                    SubjectTab(
                        subjectCode(subject),
                        tabIndexOf(selectedTab) == index,
                        questionsOf(allQuestions).count { subjectsMatch(subject, it.subject) },
                        { onSubjectSelected(index, speech, selectedTab, ttsEnabled, questionIndex) },
                        Modifier.weight(1f),
                    )
                }
            }
        }

        // Branch order decides what shows. Loading wins over an error, an error wins over an empty
        // list, and the question list shows only when none of these hold. An error counts only
        // when the message is not blank.
        if (isLoadingOf(isLoading)) {
            // weight(1f) in each body branch makes it take the space between the header rows and
            // the button rows, keeping the buttons at the bottom.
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
                buildQuestionList(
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
                    ttsEnabled,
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

        // ── Submit / skip / finish buttons ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(textColor)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Button(
                onClick = { onSubmitClicked(allQuestions, submitState) },
                modifier = Modifier
                    .weight(1f)
                    .height(50.dp),
                shape = RoundedCornerShape(7.dp),
                colors = ButtonDefaults.buttonColors(containerColor = tabColor),
            ) {
                SubmitLabel()
            }
            Button(
                onClick = { onSkipSubject(speech, subjects, ttsEnabled, questionIndex, selectedTab, allQuestions) },
                modifier = Modifier
                    .weight(1f)
                    .height(50.dp),
                shape = RoundedCornerShape(7.dp),
                colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
            ) {
                SkipLabel()
            }
            Button(
                onClick = {
                    onFinish(speech, questions, subjects, ttsEnabled, questionIndex, selectedTab, finishState)
                },
                modifier = Modifier
                    .weight(1f)
                    .height(50.dp),
                shape = RoundedCornerShape(7.dp),
                colors = ButtonDefaults.buttonColors(containerColor = buttonColor),
            ) {
                FinishLabel(
                    questions = questions,
                    subjects = subjects,
                    selectedTab = selectedTab,
                    questionIndex = questionIndex,
                )
            }
        }
    }
}

/**
 * Speech is stopped before onBack because the engine keeps talking after the screen leaves
 * composition.
 */
fun onSpeechExit(
    speech: TextToSpeech,
    onBack: () -> Unit,
    ttsEnabled: MutableState<Boolean>,
) {
    speech.stop()
    ttsEnabled.value = false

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
    ttsEnabled: MutableState<Boolean>,
) {
    Icon(
        Icons.Filled.KeyboardArrowRight,
        if (ttsEnabled.value) "Stop" else "Speak",
        tint = secondaryColor,
        modifier = Modifier.padding(8.dp).size(22.dp)
    )
}

/**
 * This toggles reading aloud and never changes the question. ttsEnabled means "currently reading",
 * so every handler that stops speech also clears it to keep the icon label in step.
 */
fun onNextQuestion(
    currentQuestion: JambQuestion,
    speech: TextToSpeech,
    answerState: MutableState<String>,
    ttsEnabled: MutableState<Boolean>,
    questionIndex: MutableIntState,
) {
    if (ttsEnabled.value) {
        speech.stop()
        ttsEnabled.value = false
    } else {
        // stop() runs on both paths so a new utterance never overlaps an old one. QUEUE_FLUSH also
        // drops anything still queued.
        speech.stop()
        ttsEnabled.value = true

        // Entries are sorted by key so options are read in key order whatever order the map holds
        // them in.
        val optionsSpeech = currentQuestion.options.entries
            .sortedBy { it.key }
            .joinToString(". , ") { "Option ${it.key}  ${it.value}" }

        val answerSpeech = "The correct with solution is :  ${currentQuestion.answer}"

        // questionIndex is zero-based, so index 0 is read as "Question 1". The utterance id names
        // this utterance for any progress listener on the engine.
        speech.speak(
            "Question ${questionIndex.intValue + 1} : ${currentQuestion.question}   $optionsSpeech,  $answerSpeech",
            TextToSpeech.QUEUE_FLUSH,
            null,
            "SPEAK_OPTIONS_BODY"
        )
    }
}

/**
 * questionIndex is reset because it points into the previous subject's list and may be past the
 * end of the new one.
 */
fun onSubjectSelected(
    index: Int,
    speech: TextToSpeech,
    selectedTab: MutableIntState,
    ttsEnabled: MutableState<Boolean>,
    questionIndex: MutableIntState,
) {
    selectedTab.intValue = index

    speech.stop()
    ttsEnabled.value = false
    questionIndex.intValue = 0
}

fun onRetry(retryCounter: MutableIntState) {
    // Each press yields a new value, so repeated presses are each seen as a change.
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

internal fun LazyListScope.buildQuestionList(
    tabColor: Color,
    currentQuestion: JambQuestion,
    mutedColor: Color,
    hintColor: Color,
    questions: List<JambQuestion>,
    accentColor: Color,
    subjects: String,
    primaryColor: Color,
    questionIndex: MutableIntState,
    answers: SnapshotStateMap<String, String>,
    speech: TextToSpeech,
    ttsEnabled: MutableState<Boolean>,
) {
    // All cards sit in one lazy item, so they compose together and the LazyColumn only adds
    // scrolling.
    item {
        // ── Question card ──
        QuestionCard(
            currentQuestion = currentQuestion,
            tabColor = tabColor,
            mutedColor = mutedColor,
            hintColor = hintColor
        )
        Spacer(Modifier.height(14.dp))

        // ── Question navigator grid ──
        QuestionNavGridCard(
            questions = questions,
            tabColor = tabColor,
            accentColor = accentColor,
            hintColor = hintColor,
            currentQuestion = currentQuestion,
            primaryColor = primaryColor
        )
        Spacer(Modifier.height(14.dp))

        // The options card and its spacer appear only when the question has options, so no empty
        // gap is left.
        if (currentQuestion.options.isNotEmpty()) {
            OptionsCard(
                currentQuestion = currentQuestion,
                questionIndex = questionIndex,
                answers = answers,
                subjects = subjects,
                speech = speech,
                ttsEnabled = ttsEnabled,
                primaryColor = primaryColor,
                tabColor = tabColor,
                mutedColor = mutedColor,
                hintColor = hintColor,
                questions = questions,
                accentColor = accentColor,
            )
            Spacer(Modifier.height(14.dp))
        }

        // ── Answer card ──
        if (currentQuestion.answer.isNotBlank()) {
            AnswerCard(
                currentQuestion = currentQuestion,
                hintColor = hintColor,
            )
            Spacer(Modifier.height(14.dp))
        }
    }
}

fun onSubmitClicked(
    allQuestions: MutableState<List<JambQuestion>>,
    submitState: MutableState<Boolean>,
) {
    // Only the flag is set here. Acting on it is left to whoever observes submitState.
    submitState.value = true
}

fun onSkipSubject(
    speech: TextToSpeech,
    subjects: List<String>,
    ttsEnabled: MutableState<Boolean>,
    questionIndex: MutableIntState,
    selectedTab: MutableIntState,
    allQuestions: MutableState<List<JambQuestion>>,
) {
    speech.stop()
    ttsEnabled.value = false

    // On the last subject nextIdx equals subjects.size and nothing moves. With 4 subjects, tab 3
    // gives 4, which fails the check. The question index is also kept, so only speech is stopped.
    val nextIdx = tabIndexOf(selectedTab) + 1

    if (nextIdx < subjects.size) {
        selectedTab.intValue = nextIdx
        questionIndex.intValue = 0
    }
}

/**
 * Moves forward in this order: next question, else first question of the next subject, else the
 * exam is done. With 4 subjects of 40 questions, index 39 on tab 3 sets finishState; index 39 on
 * tab 1 goes to tab 2, index 0. An empty question list has lastIndex -1, so it skips straight to
 * the next subject.
 */
fun onFinish(
    speech: TextToSpeech,
    questions: List<JambQuestion>,
    subjects: List<String>,
    ttsEnabled: MutableState<Boolean>,
    questionIndex: MutableIntState,
    selectedTab: MutableIntState,
    finishState: MutableState<Boolean>,
) {
    // Speech stops before any move, so reading of the question being left never runs on into the
    // next one.
    speech.stop()
    ttsEnabled.value = false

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
private fun SkipLabel() =
    Text("SKIP", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp)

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

/**
 * These read .value; inside a composable that read subscribes the caller to recomposition when the
 * state changes.
 */
private fun tabIndexOf(selectedTab: MutableIntState): Int = selectedTab.intValue

private fun questionsOf(allQuestions: MutableState<List<JambQuestion>>) = allQuestions.value

private fun isLoadingOf(isLoading: MutableState<Boolean>) = isLoading.value

private fun errorOf(errorMessage: MutableState<String>) = errorMessage.value
