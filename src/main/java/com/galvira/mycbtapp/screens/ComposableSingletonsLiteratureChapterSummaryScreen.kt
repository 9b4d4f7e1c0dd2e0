/*
 * Holds fixed composable content lambdas as vals of one internal object, so each lambda is built
 * once, when the object is first used, and every caller shares the same instance. The lambdas take
 * no parameters and read no state apart from the theme colors. Those with a RowScope receiver can
 * only be invoked inside a row-style slot, such as a Material3 button's content. The ColumnScope
 * one fills a card-like container.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Quiz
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

internal object ComposableSingletonsLiteratureChapterSummaryScreen {
    // Navigation icon for the top bar
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "Back",
        )
    }

    /**
     * RowScope receiver so it fits a button content slot; the label is the only content, with no
     * icon.
     */
    val readAgainLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "Read Again")
    }

    val goBackLabel: @Composable (RowScope.() -> Unit) = {
        Text(text = "Go Back")
    }

    // Header card content for the 20 Questions section
    val twentyQuestionsCardContent: @Composable (ColumnScope.() -> Unit) = {
        Column(
            modifier = androidx.compose.ui.Modifier
                .fillMaxWidth()
                .padding(18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Decorative, so contentDescription is null and screen readers skip it; the title
            // below carries the meaning.
            Icon(
                imageVector = Icons.Filled.MenuBook,
                contentDescription = null,
                modifier = Modifier.size(34.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // The 8dp gap separates icon and title, and the 4dp gap below the title keeps title
            // and caption grouped closer.
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "20 Questions",
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Center alignment keeps a wrapped caption centered under the icon, matching the
            // column's horizontal alignment.
            Text(
                text = "Questions are stored on this device.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            )
        }
    }

    /**
     * Icon, 8dp gap, then bold 16sp text, laid out in the row the button provides.
     */
    val startTwentyQuestionsButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.MenuBook,
            contentDescription = null,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Start 20 Questions",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Same layout as the start button, differing only in icon and text, so changes to one usually
     * belong in both.
     */
    val quickQuizButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.Quiz,
            contentDescription = null,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Quick Quiz",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
