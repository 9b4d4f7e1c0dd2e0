/*
 * Renders one subject row of a lazy list: it takes the subject at the given index and draws it
 * with SubjectTopicCard, using the three palette colours held by the class.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class SessionTopicsItemContent(
    private val items: List<SessionSubject>,
    private val primaryBlue: Color,
    private val darkText: Color,
    private val secondaryText: Color
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        SubjectTopicCard(item, primaryBlue, darkText, secondaryText)
    }
}
