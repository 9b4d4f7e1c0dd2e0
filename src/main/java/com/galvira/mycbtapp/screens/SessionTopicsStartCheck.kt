/*
 * Checks whether the session has questions and clears the checking flag. If the check passes, it
 * calls the start callback; otherwise it stores the returned message as the start error.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.runtime.MutableState

internal suspend fun checkQuestionsAndStart(
    session: StudySession,
    isCheckingQuestions: MutableState<Boolean>,
    startErrorMessage: MutableState<String?>,
    onStartCbtClick: () -> Unit
) {
    val hasQuestions = checkSessionHasQuestions(session.sessionNumber)
    isCheckingQuestions.value = false

    if (hasQuestions.first) {
        onStartCbtClick()
    } else {
        startErrorMessage.value = hasQuestions.second
    }
}
