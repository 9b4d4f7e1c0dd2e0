/*
 * Renders one lazy-list row by looking up the candidate at the row index, showing it numbered from
 * one and priced by its registration type, with a delete action on the shared candidate list.
 */
package com.galvira.mycbtapp.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class CandidateItem(
    private val items: List<UtmeCandidate>,
    private val prices: MutableState<Map<String, Double>>,
    private val candidates: SnapshotStateList<UtmeCandidate>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val candidate = items[index]

        // Index 0 is shown as number 1. Delete removes by the same index from candidates, so it
        // removes the shown row only while items keeps candidates' order.
        CandidateCard(
            number = index + 1,
            candidate = candidate,
            price = getPrice(prices, candidate.registrationType),
            onDelete = { candidates.removeAt(index) }
        )
    }
}
