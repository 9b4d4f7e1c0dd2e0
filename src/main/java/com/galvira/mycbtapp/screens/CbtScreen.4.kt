package com.galvira.mycbtapp.screens

import android.speech.tts.TextToSpeech
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Calculate
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private fun goBack(tts: TextToSpeech, onBack: () -> Unit, isSpeaking: MutableState<Boolean>) {
    // Speech is stopped before leaving so it does not keep playing after onBack, and the flag is
    // cleared so the volume icon resets.
    tts.stop()
    isSpeaking.value = false
    onBack()
}

@Composable
private fun BackIcon(enabledColor: Color) {
    Icon(Icons.Filled.ArrowBack, "Back", Modifier.size(26.dp), enabledColor)
}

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

private fun readQuestion(
    current: JambQuestion?, tts: TextToSpeech,
    ttsReady: MutableState<Boolean>, isSpeaking: MutableState<Boolean>,
    qPosition: MutableIntState
) {
    // Does nothing when there is no current question or the engine is not ready yet.
    val q = current ?: return
    if (!ttsReady.value) return
    // One call toggles reading: a tap while speaking stops it instead of starting over.
    if (isSpeaking.value) { tts.stop(); isSpeaking.value = false }
    else {
        // QUEUE_FLUSH drops any utterance already playing or queued. qPosition is zero-based, so
        // position 0 is read aloud as "Question 1".
        tts.speak(
            "Question ${qPosition.intValue + 1}. ${q.question}. " +
                "Option A. ${q.optionA}. Option B. ${q.optionB}. " +
                "Option C. ${q.optionC}. Option D. ${q.optionD}.",
            TextToSpeech.QUEUE_FLUSH, null, "question_${q.id}"
        )
        isSpeaking.value = true
    }
}

@Composable
private fun VolumeIcon(enabledColor: Color, isSpeaking: MutableState<Boolean>) {
    // The icon shows what a tap will do: VolumeOff while reading, VolumeUp otherwise.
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
    // Speech stops only when a different position is chosen; picking the current one again leaves
    // reading going.
    if (selected.intValue != position) { tts.stop(); isSpeaking.value = false }
    selected.intValue = position
    // Every selection, even a repeated one, goes back to the first question.
    qPosition.intValue = 0
}

private fun incrementIndex(currentIndex: MutableIntState) {
    currentIndex.intValue += 1
}

@Composable
private fun RowScope.RetryText(textColor: Color) {
    Text("Retry", color = textColor)
}

private fun LazyListScope.questionItems(
    enabledColor: Color, current: JambQuestion?, selectedColor: Color,
    correctColor: Color, options: List<String>, textColor: Color, label: String,
    highlightColor: Color, indexState: MutableIntState, selectedAnswers: SnapshotStateMap<Int, Int>,
    tts: TextToSpeech, isSpeaking: MutableState<Boolean>
) {
    item {
        QuestionItem(
            enabledColor, current, selectedColor, correctColor, options, textColor, label,
            highlightColor, indexState, selectedAnswers, tts, isSpeaking
        )
    }
}
