/*
 * Renders the chapter card for one list index. The item at that index is cast to
 * LiteratureChapter, and its question count and saved result are looked up by chapter number. Both
 * are passed to ApprovedLiteratureCardContent inside a card that calls onChapterSummaryClick when
 * tapped.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.galvira.mycbtapp.model.LiteratureCbtResult
import com.galvira.mycbtapp.model.LiteratureChapter

class ApprovedLiteratureItemContent(
  private val items: List<Any?>,
  private val onChapterSummaryClick: (LiteratureChapter) -> Unit,
  private val questionCounts: MutableState<Map<Int, Int>>,
  private val results: MutableState<List<LiteratureCbtResult>>,
  private val onChapterCbtClick: (LiteratureChapter) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // The cast throws if the item is not a LiteratureChapter, so items must hold only chapters.
    val chapter = items[index] as LiteratureChapter
    // Reading both state values here makes the card recompose when counts or results change.
    val counts = questionCounts.value
    val savedResults = results.value
    Card(
      modifier = Modifier
        .fillMaxWidth()
        .clickable(onClick = { onChapterSummaryClick(chapter) }),
      shape = RoundedCornerShape(18.dp),
      elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
      border = null,
    ) {
      ApprovedLiteratureCardContent(
        chapter = chapter,
        questionCount = counts[chapter.chapterNo] ?: 0,
        result = savedResults.firstOrNull { it.chapterNo == chapter.chapterNo },
        onChapterSummaryClick = onChapterSummaryClick,
        onChapterCbtClick = onChapterCbtClick,
      )
    }
  }
}
