/*
 * Draws the attempt at an index as a PerformanceAttemptCard and hands the card a callback that
 * stores that attempt in the shared selectedAttempt state.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.galvira.mycbtapp.data.local.ExamAttempt

internal class AttemptItemContent(
    private val items: List<ExamAttempt>,
    private val attempt: ExamAttempt?,
    private val selectedAttempt: MutableState<ExamAttempt?>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val resultAttempt = items[index]
        // The second argument is true only when attempt is non-null and has this item's id, so a
        // null attempt marks no card.
        PerformanceAttemptCard(
            resultAttempt,
            attempt != null && resultAttempt.id == attempt.id,
            remember(resultAttempt) {
                {
                    // The lambda is remembered per item, so recomposition reuses one callback
                    // until the item changes.
                    selectedAttempt.value = resultAttempt
                }
            }
        )
    }
}
