/*
 * Renders one row of a lazy study-session list: it takes the session at the index, works out
 * completed and available flags from two shared mutable states, and passes them with the palette
 * to SessionPlanCard. Reading both states' values during composition makes the row recompose when
 * either one changes.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

import com.galvira.mycbtapp.model.JambSession

internal class SessionPlanItemContent(
    private val items: List<StudySession>,
    private val primaryBlue: Color,
    private val green: Color,
    private val completedGreen: Color,
    private val lockedGray: Color,
    private val warningOrange: Color,
    private val secondaryText: Color,
    private val onSessionClick: (StudySession) -> Unit,
    private val completedSessionNumbers: MutableState<Set<Int>>,
    private val serverSessions: MutableState<List<JambSession>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val session = items[index]
        // A session is completed when its number is in the shared set; for example, number 3 with
        // the set {1, 3} is completed.
        val isCompleted = completedSessionNumbers.value
            .contains(session.sessionNumber)
        val serverSession = serverSessions.value
            .find { it.sessionNumber == session.sessionNumber }
        // The server's availability wins; the local status is only a fallback
        val isAvailable = serverSession?.isAvailable ?: session.status.equals(
            "Available",
            ignoreCase = true
        )
        // Remembered against its inputs, so the card keeps the same lambda until one of them
        // changes; clicks on completed sessions do nothing.
        val onClick = remember(isCompleted, onSessionClick, session) {
            {
                if (!isCompleted) {
                    onSessionClick(session)
                }
            }
        }
        SessionPlanCard(
            session = session,
            isCompleted = isCompleted,
            isAvailable = isAvailable,
            primaryBlue = primaryBlue,
            green = green,
            completedGreen = completedGreen,
            lockedGray = lockedGray,
            warningOrange = warningOrange,
            secondaryText = secondaryText,
            onClick = onClick
        )
    }
}
