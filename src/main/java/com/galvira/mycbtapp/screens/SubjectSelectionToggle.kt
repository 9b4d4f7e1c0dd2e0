/*
 * Toggles one subject in the shared selection list, using the selection flag captured at creation.
 * When isEnglish is set it does nothing.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class SubjectSelectionToggle(
    private val isEnglish: Boolean,
    private val isSelected: Boolean,
    private val selectedSubjects: SnapshotStateList<String>,
    private val subject: String
) : () -> Unit {
    override fun invoke() {
        if (!isEnglish) {
            if (isSelected) {
                selectedSubjects.remove(subject)
            } else if (selectedSubjects.size < 4) {
                selectedSubjects.add(subject)
            }
        }
    }
}
