package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

// Shared button labels and icons used by the literature chapter questions screen.
// Not ComposableSingletons$LiteratureChapterQuestionsScreenKt: the Compose compiler gives that JVM name to the
// singletons it makes for LiteratureChapterQuestionsScreen.kt itself, and the two would clash.
object ComposableSingletonsLiteratureChapterQuestionsScreen {

    /**
     * Only the forward and retry actions are bold. "GO BACK" keeps the default weight.
     */
    internal val tryAgainLabel: @Composable RowScope.() -> Unit = {
        Text("TRY AGAIN", fontWeight = FontWeight.Bold)
    }

    internal val goBackLabel: @Composable RowScope.() -> Unit = {
        Text("GO BACK")
    }

    /**
     * This tint is fixed white, unlike the theme-based back icon on the CBT screen. "Back" is the
     * accessibility description.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, "Back", tint = Color.White)
    }

    internal val nextQuestionLabel: @Composable RowScope.() -> Unit = {
        Text("NEXT QUESTION", fontWeight = FontWeight.Bold)
    }

    internal val takeChapterCbtLabel: @Composable RowScope.() -> Unit = {
        Text("TAKE CHAPTER CBT", fontWeight = FontWeight.Bold)
    }
}
