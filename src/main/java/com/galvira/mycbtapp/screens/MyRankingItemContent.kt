/*
 * Builds a lazy-list item lambda that draws the student at each index as a RankingStudentCard.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvira.mycbtapp.model.RankingStudent

fun MyRankingItemContent(items: List<RankingStudent>): @Composable LazyItemScope.(Int) -> Unit {
    // The index must be below items.size.
    return { index ->
        RankingStudentCard(
            student = items[index]
        )
    }
}
