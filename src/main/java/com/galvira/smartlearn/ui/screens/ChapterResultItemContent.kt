/*
 * Renders the lazy list item at an index as a chapter result card, binding the card's click to
 * that specific result before calling the caller's handler.
 */
package com.galvira.smartlearn.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Renders one chapter result card and forwards clicks to the caller.
class ChapterResultItemContent(
    private val items: List<Any?>,
    private val onResultClick: (ChapterResultUi) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if this index holds anything but a ChapterResultUi.
        val result = items[index] as ChapterResultUi
        // Keyed on both handler and result, so the click lambda is rebuilt only when either
        // changes.
        val onClick = remember(onResultClick, result) {
            { onResultClick(result) }
        }
        ChapterResultCard(result, onClick)
    }
}
