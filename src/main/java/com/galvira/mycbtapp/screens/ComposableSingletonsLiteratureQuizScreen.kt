package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Shared composable lambdas used by the literature quiz screen.
// Not ComposableSingletons$LiteratureQuizScreenKt: the Compose compiler gives that JVM name to the
// singletons it makes for LiteratureQuizScreen.kt itself, and the two would clash.
object ComposableSingletonsLiteratureQuizScreen {

    /**
     * Tinted white explicitly rather than taking the surrounding content colour, so the arrow
     * stays white whatever container hosts it.
     */
    internal val backIcon: @Composable () -> Unit =
        {
            Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
        }

    /**
     * With no colour given, these labels take the content colour of the enclosing button.
     */
    internal val backLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = "Back")
        }

    internal val backToChapterLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = "Back to Chapter")
        }

    internal val exitLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = "Exit")
        }
}
