/*
 * Wraps a notification list with a count, a success flag and a message.
 */
package com.galvira.mycbtapp.model

data class NotificationResponse(
    val success: Boolean = false,
    val message: String = "",
    val count: Int = 0,
    val notifications: List<AppNotification> = emptyList()
)
