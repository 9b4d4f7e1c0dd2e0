/*
 * Holds one session's display fields as ready-made strings, plus the integer id used to start it.
 */
package com.galvira.mycbtapp.ui.screens

data class MySessionItem(
    val id: Int,
    val examType: String,
    val category: String,
    val title: String,
    val subtitle: String,
    val subjects: String,
    val questions: String,
    val duration: String,
    val startDate: String,
    val status: String
)
