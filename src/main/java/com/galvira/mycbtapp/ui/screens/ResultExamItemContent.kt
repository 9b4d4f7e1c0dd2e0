package com.galvira.mycbtapp.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Renders one exam card of the result checker list and selects it on click.
class ResultExamItemContent(
    private val items: List<Any?>,
    private val selectedExam: MutableState<ResultExamType>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val exam = items[index] as ResultExamType
        // Selection is matched by title, so exams sharing a title all show as selected.
        val isSelected = selectedExam.value.title == exam.title
        // Keyed on exam alone, so one click lambda is reused across recompositions.
        val onSelect = remember(exam) {
            { selectedExam.value = exam }
        }
        ResultExamCard(exam, isSelected, onSelect)
    }
}
