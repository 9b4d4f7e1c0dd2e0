/*
 * Adds session rows to a lazy list and wires each row's click to a start-exam callback.
 */
package com.galvira.mycbtapp.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember

// One SessionCard per session; clicking starts the exam with the registered subjects.
internal fun LazyListScope.mySessionItems(
    sessions: List<MySessionItem>,
    onStartExam: (Int, List<String>) -> Unit,
    registeredSubjects: List<String>
) {
    // Remembering the click lambda, keyed on callback, session and subjects, keeps it stable
    // across recompositions until one of those changes.
    items(sessions) { session ->
        SessionCard(
            session,
            remember(onStartExam, session, registeredSubjects) {
                { onStartExam(session.id, registeredSubjects) }
            }
        )
    }
}
