/*
 * Shows a fixed four-entry study plan as cards, each marked completed, available or not yet
 * available. On entry, the screen asks the repository which of the plan's session numbers the
 * student has completed, then fetches the server's session list. Both results go into remembered
 * state that is handed to SessionPlanItemContent for every row. SessionPlanCard draws one row from
 * the two flags it is given, and uses the onClick it receives for taps.
 */
package com.galvira.mycbtapp.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.data.local.ExamRepositoryProvider
import com.galvira.mycbtapp.model.JambSession
import com.galvira.mycbtapp.network.ApiClient

/** The study plan: one entry per JAMB CBT session, in the order they are taken. */
internal val studySessions = listOf(
    StudySession("1", 1, "Session 1: Foundations", "Core topics of every subject, to begin with.", 5, 10, "Available"),
    StudySession("2", 2, "Session 2: Building Up", "The next topics, building on Session 1.", 5, 5, "Available"),
    StudySession("3", 3, "Session 3: Going Further", "Harder topics and mixed practice.", 5, 5, "Available"),
    StudySession("4", 4, "Session 4: Final Revision", "Revision of all the topics before the examination.", 5, 5, "Locked")
)

/**
 * The session plan: completion from the local attempts, availability from sessions.php; a tap
 * on a session that is not completed opens its topics.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SessionPlanScreen(onBack: () -> Unit, onSessionClick: (StudySession) -> Unit) {
    val context = LocalContext.current
    val repository = remember { ExamRepositoryProvider.getRepository(context) }
    val studentId = remember {
        context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE).getString("studentId", "") ?: ""
    }
    val completedSessionNumbers = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val serverSessions = remember { mutableStateOf<List<JambSession>>(emptyList()) }

    // Completion is checked before the network call, so the completion marks can arrive even when
    // the server fails or is slow. Each of the plan's session numbers is checked in turn.
    LaunchedEffect(Unit) {
        completedSessionNumbers.value = studySessions.map { it.sessionNumber }
            .filter { repository.hasCompletedSession(studentId, it) }.toSet()
        // Without an answer from the server, each session keeps its own status.
        try {
            // A failed HTTP answer or a body without sessions leaves an empty list, the same as
            // before loading. Unlike SessionScreen, this call does not check the success flag.
            serverSessions.value = ApiClient.apiService.getSessions().body()?.sessions.orEmpty()
        } catch (e: Exception) {
            // Errors are only logged, and serverSessions stays empty.
            e.printStackTrace()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Session Plan") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // The keys are the sessionIds "1" to "4", which are unique in the list.
            items(
                studySessions.size,
                key = SessionPlanKeyLookup({ it.sessionId }, studySessions),
                contentType = SessionPlanTypeLookup(SessionPlanNullType, studySessions)
            ) { i ->
                SessionPlanItemContent(
                    studySessions,
                    primaryBlue = Color(0xFF1976D2),
                    green = Color(0xFF168A57),
                    completedGreen = Color(0xFF0B633D),
                    lockedGray = Color(0xFF9CA3AF),
                    warningOrange = Color(0xFFF57C00),
                    secondaryText = Color(0xFF6B7280),
                    onSessionClick = onSessionClick,
                    completedSessionNumbers = completedSessionNumbers,
                    serverSessions = serverSessions
                )(this, i)
            }
        }
    }
}

// One plan entry: the session's number, title, description and counts, and whether it is
// completed, open or not yet open.
@Composable
internal fun SessionPlanCard(
    session: StudySession,
    isCompleted: Boolean,
    isAvailable: Boolean,
    primaryBlue: Color,
    green: Color,
    completedGreen: Color,
    lockedGray: Color,
    warningOrange: Color,
    secondaryText: Color,
    onClick: () -> Unit
) {
    // The card is clickable in every state; what a tap does depends entirely on the onClick the
    // caller passes.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The number circle follows availability alone, so a completed session that is also
            // unavailable shows gray.
            Box(
                Modifier.size(40.dp).background(if (isAvailable) primaryBlue else lockedGray, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text("${session.sessionNumber}", color = Color.White, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(session.title, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text(session.description, color = secondaryText, fontSize = 13.sp)
                Text("${session.subjectCount} Subjects • ${session.topicCount} Topics", color = secondaryText, fontSize = 12.sp)
                // Completed takes priority. For example, completed and unavailable shows a green
                // "Completed", not completed but available shows "Available", and neither shows an
                // orange "Not Yet Available".
                Text(
                    when {
                        isCompleted -> "Completed"
                        isAvailable -> "Available"
                        else -> "Not Yet Available"
                    },
                    color = when {
                        isCompleted -> completedGreen
                        isAvailable -> green
                        else -> warningOrange
                    },
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // The icon follows the same priority as the status text. It has no content description
            // because that text already states the status.
            Icon(
                when {
                    isCompleted -> Icons.Filled.CheckCircle
                    isAvailable -> Icons.Filled.ChevronRight
                    else -> Icons.Filled.Lock
                },
                contentDescription = null,
                tint = when {
                    isCompleted -> completedGreen
                    isAvailable -> primaryBlue
                    else -> lockedGray
                }
            )
        }
    }
}
