/*
 * On dispose, stops any current speech and then shuts down the held TextToSpeech engine.
 */
package com.galvira.mycbtapp.screens

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.DisposableEffectResult

internal class TtsDisposable(
    private val tts: TextToSpeech
) : DisposableEffectResult {
    override fun dispose() {
        tts.stop()
        tts.shutdown()
    }
}
