/*
 * Holds fixed composable lambdas for the useful resources screen: a back icon with no receiver,
 * which fits a top bar slot, and two list items. None reads outside state, so each val is one
 * shared instance. The two items need a LazyItemScope, so they run only as list item content. The
 * header stacks 8 + 5 + 10 = 23 dp of spacers around its title and subtitle, and the end item adds
 * 20 dp.
 */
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
 * The members are internal, so only code in this module can pass them to slots. The subtitle draws
 * onSurface at 0.6 alpha, which keeps it dimmer than the 20 sp bold title.
 */
object ComposableSingletonsUsefulAppsScreen {

    // Back navigation icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }

    // Header block of the useful resources list
    internal val headerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Useful Resources",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(5.dp))
        Text(
            text = "Access useful educational websites and learning resources.",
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
