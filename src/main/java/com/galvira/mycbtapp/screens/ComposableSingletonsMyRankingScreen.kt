/*
 * Holds fixed Compose lambdas for the ranking screen's title, labels, list rows and card bodies,
 * each created once as a val in this object. The receiver type of each lambda decides where it
 * fits. LazyItemScope pieces go into lazy list item slots, RowScope content goes into a row such
 * as a button, and ColumnScope content goes into a column such as a card. None of them reads or
 * keeps state, so every call draws the same fixed text, icons and spacing.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shared, state-free composable pieces of the ranking screen. */
internal object ComposableSingletonsMyRankingScreen {
  internal val myRankingTitle: @Composable () -> Unit = {
      Text(text = "My Ranking", fontWeight = FontWeight.Bold) }

  /**
   * The "Back" description lets accessibility services announce the icon, since it has no visible
   * text beside it.
   */
  internal val backIcon: @Composable () -> Unit =
      {
          Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back") }

  internal val smallSpacerItem: @Composable LazyItemScope.() -> Unit = {
      Spacer(modifier = Modifier.height(4.dp)) }

  /**
   * The title is 25sp bold, followed by a 4dp gap. The subtitle uses onSurfaceVariant at 14sp so
   * it reads as secondary to the title.
   */
  internal val headerItem: @Composable LazyItemScope.() -> Unit =
      {
          Text(text = "Student Ranking", fontSize = 25.sp, fontWeight = FontWeight.Bold)
          Spacer(modifier = Modifier.height(4.dp))
          Text(
              text = "Select a Mock or Final examination to view the ranking.",
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              fontSize = 14.sp) }

  /**
   * These plain Text labels set no style of their own, so they take the text style of the slot
   * that hosts them.
   */
  internal val examinationLabel: @Composable () -> Unit = { Text("Examination") }

  internal val mockCbtLabel: @Composable () -> Unit = { Text("Mock CBT") }

  internal val finalCbtLabel: @Composable () -> Unit = { Text("Final CBT") }

  internal val examNumberLabel: @Composable () -> Unit = { Text("Exam Number") }

  /**
   * The Box fills the row's width and adds 30dp of padding, then centres the Column. This keeps
   * the spinner and its caption in the middle of the list row.
   */
  internal val loadingItem: @Composable LazyItemScope.() -> Unit =
      {
          Box(
              modifier = Modifier.fillMaxWidth().padding(30.dp),
              contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                  CircularProgressIndicator()
                  Spacer(modifier = Modifier.height(12.dp))
                  Text("Loading ranking...")
                } } }

  /**
   * The icon's description is null so accessibility services skip it, and the "Select Exam" text
   * alone describes the button.
   */
  internal val selectExamButtonContent: @Composable RowScope.() -> Unit =
      {
          Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
          Spacer(modifier = Modifier.size(6.dp))
          Text("Select Exam") }

  internal val topFiveStudentsHeading: @Composable LazyItemScope.() -> Unit =
      {
          Text(text = "Top 5 Students", fontSize = 21.sp, fontWeight = FontWeight.Bold) }

  /**
   * Wraps EmptyRankingCard so it can be placed as a lazy list item.
   */
  internal val emptyRankingItem: @Composable LazyItemScope.() -> Unit = { EmptyRankingCard() }

  internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
      Spacer(modifier = Modifier.height(20.dp)) }

  /**
   * Nests its own Column so the 24dp padding and horizontal centring apply whatever the enclosing
   * column's settings are.
   */
  internal val noResultsCardContent: @Composable ColumnScope.() -> Unit =
      {
          Column(
              modifier = Modifier.padding(24.dp),
              horizontalAlignment = Alignment.CenterHorizontally) {
                // The Search icon is decorative with a null description, and it is sized at 40dp
                // to stand out above the message.
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp))
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = "No completed results found for this examination.",
                    textAlign = TextAlign.Center)
              }
      }
}
