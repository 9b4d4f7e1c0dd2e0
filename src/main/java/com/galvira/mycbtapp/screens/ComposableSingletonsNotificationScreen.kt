package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the notification screen.
// Not ComposableSingletons$NotificationScreenKt: the Compose compiler gives that JVM name to the
// singletons it makes for NotificationScreen.kt itself, and the two would clash.
object ComposableSingletonsNotificationScreen {

    /**
     * With no tint given, the arrow takes the ambient content colour. "Back" is what accessibility
     * services announce.
     */
    internal val backIcon: @Composable () -> Unit =
        {
            Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back")
        }

    /**
     * Meant as a list item, adding 20dp of empty vertical space between rows.
     */
    internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(modifier = Modifier.height(20.dp))
        }
}
