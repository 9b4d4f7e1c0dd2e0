package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared composable lambdas used by the session topics screen.
 */
// Not ComposableSingletons$SessionTopicsScreenKt: the Compose compiler gives that JVM name to the
// singletons it makes for SessionTopicsScreen.kt itself, and the two would clash.
object ComposableSingletonsSessionTopicsScreen {

  // Title for the "session not ready" dialog.
  internal val sessionNotReadyTitle: @Composable () -> Unit = {
    Text("Session Not Ready", fontWeight = FontWeight.ExtraBold)
  }

  // Button content shown while topics are still pending.
  internal val topicsPendingButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Refresh, contentDescription = null, modifier = Modifier.size(17.dp))
    Spacer(Modifier.width(6.dp))
    Text("Topics Pending", fontSize = 11.sp)
  }
}
