package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * These lambdas capture nothing, so each val is one shared instance. The title and icon take no
 * receiver and fit top bar slots. The heading needs a LazyItemScope and the button label a
 * RowScope, so each fits only a slot offering that receiver.
 */
// Not ComposableSingletons$SyncroResultScreenKt: the Compose compiler gives that JVM name to the
// singletons it makes for SyncroResultScreen.kt itself, and the two would clash.
object ComposableSingletonsSyncroResultScreen {

    // Top bar title
    internal val syncroResultTitle: @Composable () -> Unit = {
        Text(text = "Syncro Result")
    }

    // Back navigation icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back"
        )
    }

    // Heading of the synchronization error list
    internal val synchronizationErrorsHeading: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Synchronization Errors",
            modifier = Modifier.padding(top = 8.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    // Label of the return button
    internal val backToDashboardLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Back to Dashboard")
    }
}
