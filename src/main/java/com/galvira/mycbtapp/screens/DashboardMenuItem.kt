/*
 * Holds the title, description and icon for one dashboard menu entry.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class DashboardMenuItem(
    val title: String,
    val description: String,
    val icon: ImageVector
)
