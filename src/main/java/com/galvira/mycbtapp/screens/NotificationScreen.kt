/*
 * Loads the student's notifications from the server once and shows them as cards under a top bar
 * with a back button. NotificationScreen holds two pieces of state, the list (null until it loads)
 * and an error message, and the effect fills one or the other. The scaffold content derives one
 * notice from these two: an error, or the empty-list text. It then shows that notice, a spinner or
 * the list. NotificationCard draws a single notification, with its unread styling taken from
 * isRead.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.model.AppNotification
import com.galvira.mycbtapp.network.ApiClient

/**
 * The notifications from ApiService.getNotificationUpdates, in the server's order. An unread one
 * has a bold title and a "New" label.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationScreen(onBack: () -> Unit) {
    // Null means not loaded yet, which shows the spinner; an empty list is a loaded result and
    // shows the "no notifications" notice instead.
    var notifications by remember { mutableStateOf<List<AppNotification>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // The Unit key runs the load once each time the screen enters composition, not on
    // recomposition, so leaving and coming back fetches again.
    LaunchedEffect(Unit) {
        // The same text serves for a thrown exception and for an answer that carries no usable
        // message of its own.
        val failed = "Unable to load notifications. Please check your connection and try again."
        try {
            val body = ApiClient.apiService.getNotificationUpdates().body()
            // A failed HTTP answer has no body; a body with success false gives its own message.
            if (body?.success == true) notifications = body.notifications
            else error = body?.message?.takeIf { it.isNotBlank() } ?: failed
        } catch (e: Exception) {
            // Any exception, such as a network failure, ends here; the list stays null, but the
            // error notice takes precedence, so the spinner does not stay up.
            error = failed
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Notifications") },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsNotificationScreen.backIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { padding ->
        val list = notifications
        // Error wins over everything: with error set, the list is never shown. With no error, an
        // empty list gives the notice and a null list gives no notice, which leads to the spinner
        // below.
        val notice = error ?: if (list?.isEmpty() == true) "No notifications at the moment." else null
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // Branch order matters; the null-list check comes after the notice so that a failed
            // load shows its message rather than spinning forever.
            when {
                notice != null -> Text(notice, modifier = Modifier.padding(24.dp), textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                list == null -> CircularProgressIndicator()
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Cards follow the list's order and have no key, so items are identified by
                    // their position.
                    items(list) { NotificationCard(it) }
                    item(content = ComposableSingletonsNotificationScreen.bottomSpacerItem)
                }
            }
        }
    }
}

/**
 * Lays out one notification as an icon beside a text column, with the title row on top and then
 * the message and the date.
 */
@Composable
private fun NotificationCard(notification: AppNotification) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(modifier = Modifier.padding(16.dp)) {
            // The icon is the same for every item and is decorative, so it has no content
            // description.
            Icon(Icons.Filled.Notifications, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            // The weight gives this column all the width left after the icon and the 12dp spacer,
            // so long text wraps instead of pushing the card wider.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Weighting the title keeps the "New" label pinned to the right edge, whether
                    // the title is short or wraps.
                    Text(
                        notification.title,
                        modifier = Modifier.weight(1f),
                        fontSize = 16.sp,
                        fontWeight = if (notification.isRead) FontWeight.Medium else FontWeight.Bold
                    )
                    if (!notification.isRead) {
                        Text("New", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.height(4.dp))
                Text(notification.message, fontSize = 14.sp)
                Spacer(Modifier.height(6.dp))
                // The date is shown exactly as the server sent it, with no parsing or formatting.
                Text(notification.date, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        }
    }
}
