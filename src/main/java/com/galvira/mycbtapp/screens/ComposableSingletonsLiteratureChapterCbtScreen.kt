package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared button labels and icons used by the literature chapter CBT screen.
// Not ComposableSingletons$LiteratureChapterCbtScreenKt: the Compose compiler gives that JVM name to the
// singletons it makes for LiteratureChapterCbtScreen.kt itself, and the two would clash.
object ComposableSingletonsLiteratureChapterCbtScreen {

    /**
     * "Back" is the description read by accessibility services. The tint follows the theme's
     * onPrimary colour, so it changes with the colour scheme.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowBack,
            "Back",
            tint = MaterialTheme.colorScheme.onPrimary
        )
    }

    /**
     * Each label is one shared val, so every use passes the same lambda instance. The RowScope
     * receiver fits button content slots.
     */
    internal val readFromDeviceAgainLabel: @Composable RowScope.() -> Unit = {
        Text("Read From Device Again")
    }

    internal val goBackLabel: @Composable RowScope.() -> Unit = {
        Text("Go Back")
    }

    internal val previousLabel: @Composable RowScope.() -> Unit = {
        Text("Previous")
    }

    internal val nextLabel: @Composable RowScope.() -> Unit = {
        Text("Next")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * This has no RowScope receiver, so it fits slots typed () -> Unit.
     */
    internal val submitExaminationTitle: @Composable () -> Unit = {
        Text("Submit Examination?")
    }
}
