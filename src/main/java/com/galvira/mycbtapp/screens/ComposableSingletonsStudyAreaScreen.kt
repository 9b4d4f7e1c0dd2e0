package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.unit.sp

/**
 * Each val holds one lambda instance shared by every use, since none reads outside state. The
 * header needs a LazyItemScope, so it runs only as list item content. Its spacers add 8 + 5 + 10 =
 * 23 dp around the two texts, and the list end adds 20 dp.
 */
// Not ComposableSingletons$StudyAreaScreenKt: the Compose compiler gives that JVM name to the
// singletons it makes for StudyAreaScreen.kt itself, and the two would clash.
object ComposableSingletonsStudyAreaScreen {

    // Back navigation icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }

    // Header block of the study materials list
    internal val headerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Study Materials",
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(5.dp))
        Text(
            text = "Access useful materials and official examination resources.",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            fontSize = 13.sp
        )
        Spacer(modifier = Modifier.height(10.dp))
    }

    // Bottom spacing of the list
    internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(20.dp))
    }
}
