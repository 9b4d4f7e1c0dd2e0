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
object ComposableSingletonsLiteratureChapterCbtScreenKt {

    /**
     * "Back" is the description read by accessibility services. The tint follows the theme's
     * onPrimary colour, so it changes with the colour scheme.
     */
    internal val `lambda$_577925137`: @Composable () -> Unit = {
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
    internal val `lambda$1847916723`: @Composable RowScope.() -> Unit = {
        Text("Read From Device Again")
    }

    internal val `lambda$_1561833743`: @Composable RowScope.() -> Unit = {
        Text("Go Back")
    }

    internal val `lambda$_2074061533`: @Composable RowScope.() -> Unit = {
        Text("Previous")
    }

    internal val `lambda$1191928810`: @Composable RowScope.() -> Unit = {
        Text("Next")
    }

    internal val `lambda$_627870144`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    /**
     * This has no RowScope receiver, so it fits slots typed () -> Unit.
     */
    internal val `lambda$972930651`: @Composable () -> Unit = {
        Text("Submit Examination?")
    }
}
