/*
 * Draws the subject result at the given index with SubjectPerformanceCard, and an index outside
 * items fails on the list lookup.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.galvira.mycbtapp.data.local.ExamSubjectResult

internal class SubjectResultItemContent(
    private val items: List<ExamSubjectResult>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val result = items[index]
        SubjectPerformanceCard(result)
    }
}
