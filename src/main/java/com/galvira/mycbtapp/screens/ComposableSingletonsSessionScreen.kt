/*
 * Holds fixed Compose UI fragments for the session screen: a back icon, three icon-plus-label row
 * contents for session buttons, and a centred column announcing that all sessions are done. Each
 * fragment is a lambda stored in a val of a singleton object, so the same instance is passed on
 * every recomposition rather than being rebuilt. The row lambdas take RowScope and the card lambda
 * takes ColumnScope, so each can only be passed to a slot that offers that scope.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared composable lambdas used by the session screen.
 */
// Not ComposableSingletons$SessionScreenKt: the Compose compiler gives that JVM name to the
// singletons it makes for SessionScreen.kt itself, and the two would clash.
object ComposableSingletonsSessionScreen {

  // Back navigation icon.
  internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
  }

  // Button content for a completed session.
  internal val completedButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Assignment, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    Text("Completed", fontWeight = FontWeight.Bold)
  }

  // Button content for starting a session.
  internal val startSessionButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.PlayArrow, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    Text("Start Session", fontWeight = FontWeight.Bold)
  }

  // Button content for a locked session.
  internal val lockedButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Lock, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    Text("Locked")
  }

  // Card content shown once every session is completed.
  internal val allSessionsCompletedCardContent: @Composable ColumnScope.() -> Unit = {
    Column(
      modifier = Modifier.fillMaxWidth().padding(28.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // Only this icon sets a tint, taking the theme's primary colour. Its null content
      // description lets screen readers skip it in favour of the heading.
      Icon(
        Icons.Filled.Assignment,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary
      )
      // The 12 dp gap separates the icon from the heading.
      Spacer(Modifier.height(12.dp))
      // The colour is read from MaterialTheme at composition, so it follows theme changes.
      Text(
        "All Sessions Completed",
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        fontSize = 19.sp,
        fontWeight = FontWeight.ExtraBold
      )
      // The 7 dp gap is smaller than the 12 dp above it, so the heading sits closer to its body
      // text than to the icon.
      Spacer(Modifier.height(7.dp))
      // Filling the width makes TextAlign.Center centre each wrapped line across the card. The
      // 0.75 alpha dims this text against the heading.
      Text(
        "Excellent work! You have completed all available CBT sessions.",
        modifier = Modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.75f),
        fontSize = 13.sp,
        textAlign = TextAlign.Center
      )
    }
  }
}
