/*
 * Builds the lazy-list item content that renders each subject as a selection card. Selection is
 * read from the shared snapshot list, so cards recompose when that list changes.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color

internal fun SubjectItemContent(
    items: List<String>,
    selectedSubjects: SnapshotStateList<String>,
    primaryBlue: Color,
    green: Color
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val subject = items[index]
    val isSelected = selectedSubjects.contains(subject)
    val isEnglish = subject == "English Language"
    val onToggle: () -> Unit = remember(subject, isSelected, isEnglish) {
        // Remembered by subject and selection, so the toggle is rebuilt after each change and
        // never acts on a stale isSelected.
        SubjectSelectionToggle(isEnglish, isSelected, selectedSubjects, subject)
    }

    SubjectSelectionCard(
        subject = subject,
        isSelected = isSelected,
        isEnglish = isEnglish,
        primaryBlue = primaryBlue,
        green = green,
        onToggle = onToggle
    )
}
