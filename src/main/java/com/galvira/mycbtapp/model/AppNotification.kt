/*
 * Holds a notification's title, message, date and read flag, all with defaults.
 */
package com.galvira.mycbtapp.model

data class AppNotification(
    val id: String = "",
    val title: String = "",
    val message: String = "",
    val date: String = "",
    val isRead: Boolean = false
)
