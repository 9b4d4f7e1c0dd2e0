package com.galvira.mycbtapp.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One examination of the result checker list, built by ResultCheckerScreen and read by
 * ResultExamItemContent.
 */
data class ResultExamType(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val color: Color
)
