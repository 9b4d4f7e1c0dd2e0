@file:JvmName("CbtScreenKt")

package com.galvira.mycbtapp.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.Locale
import kotlin.jvm.internal.Ref

// Small state readers and writers used by the CbtScreen, plus a callback
// that configures text-to-speech once it is ready.

private fun readToggleState(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing value notifies Compose, so readers of this state recompose.
 */
private fun writeToggleState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLabelState(state: MutableState<String>): String = state.value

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

/**
 * intValue reads the Int without boxing it, unlike value on MutableState.
 */
private fun readIndexState(state: MutableIntState): Int = state.intValue

private fun readScoreState(state: MutableIntState): Int = state.intValue

private fun readCountState(state: MutableIntState): Int = state.intValue

private fun readFinishedState(state: MutableState<Boolean>): Boolean = state.value

internal fun writeFinishedState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readMutedState(state: MutableState<Boolean>): Boolean = state.value

private fun writeMutedState(state: MutableState<Boolean>, value: Boolean) {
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

private fun readRevealedState(state: MutableState<Boolean>): Boolean = state.value

private fun writeRevealedState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Init listener for the TextToSpeech engine. The engine sits in a shared Ref because this callback
 * can run only after the constructor has returned and the Ref has been filled; if it is still null
 * on success, each access below throws.
 */
internal fun ttsReadyCallback(
    textToSpeech: Ref.ObjectRef<TextToSpeech?>,
    ttsInitialized: MutableState<Boolean>,
    status: Int,
) {
    // The ready flag is written on every call, so a failed init stores false and the engine is
    // left unconfigured.
    writeRevealedState(ttsInitialized, status == TextToSpeech.SUCCESS)
    // A rate of 0.92 is slightly slower than the normal 1.0, and a pitch of 1.0 keeps the default
    // voice height.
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
