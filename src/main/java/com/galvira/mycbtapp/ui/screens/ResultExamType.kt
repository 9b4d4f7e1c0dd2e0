package com.galvira.mycbtapp.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * File-private, so only code in ResultExamType.kt can construct or read it.
 */
private data class ResultExamType(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val color: Color
)
