/*
 * Fetches the JAMB session list from the server once, marks each session completed or not from the
 * local repository, and renders the list through mySessionItems. The state is a session list (null
 * while loading), a set of completed session numbers and an error string. An error string takes
 * precedence over the list. Starting a session calls onStartExam with the session number, that
 * session's duration looked up in the loaded list, and the subjects handed back.
 */
package com.galvira.mycbtapp.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galvira.mycbtapp.data.local.ExamRepositoryProvider
import com.galvira.mycbtapp.model.JambSession
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.ui.screens.MySessionItem
import com.galvira.mycbtapp.ui.screens.mySessionItems

/**
 * The JAMB sessions of sessions.php: Completed from the local attempts, Locked when the server
 * says the session is not available, else Start Session, which passes the session's number and
 * duration with the registered subjects.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SessionScreen(
    registeredSubjects: List<String>,
    onBack: () -> Unit,
    onStartExam: (sessionNumber: Int, durationMinutes: Int, subjects: List<String>) -> Unit
) {
    val context = LocalContext.current
    val repository = remember { ExamRepositoryProvider.getRepository(context) }
    val studentId = remember {
        context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE).getString("studentId", "") ?: ""
    }
    // Null means the sessions are still loading.
    var sessions by remember { mutableStateOf<List<JambSession>?>(null) }
    var completed by remember { mutableStateOf<Set<Int>>(emptySet()) }
    // An empty string means no error; the check below tests for non-blank text.
    var error by remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        try {
            val body = ApiClient.apiService.getSessions().body()
            if (body?.success == true) {
                // Completion is worked out before the sessions are set, so the list first appears
                // with its completion marks already in place.
                completed = body.sessions.map { it.sessionNumber }
                    .filter { repository.hasCompletedSession(studentId, it) }.toSet()
                sessions = body.sessions
            } else {
                // A blank server message falls back to the default text.
                error = body?.message?.ifBlank { null } ?: "Unable to load sessions."
            }
        } catch (e: Exception) {
            // The exception's own message is shown, or the default text when it has none.
            error = e.message ?: "Unable to load sessions."
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("CBT Sessions") },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsSessionScreen.backIcon) }
            )
        }
    ) { padding ->
        val list = sessions
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // The order of checks is error first, then loading, then the list.
            when {
                error.isNotBlank() -> item { Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = 16.dp)) }
                list == null -> item { CircularProgressIndicator(Modifier.padding(24.dp)) }
                else -> {
                    // The banner needs every session completed. The isNotEmpty check stops an
                    // empty list from matching 0 == 0. Completed only holds numbers taken from
                    // this list, so for example 4 sessions with {1,2,3,4} completed shows the
                    // banner.
                    if (list.isNotEmpty() && completed.size == list.size) {
                        item {
                            Card(
                                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                                content = ComposableSingletonsSessionScreen.allSessionsCompletedCardContent
                            )
                        }
                    }
                    mySessionItems(
                        list.map { session ->
                            MySessionItem(
                                id = session.sessionNumber,
                                examType = session.examType,
                                category = "Session ${session.sessionNumber}",
                                title = session.sessionName,
                                subtitle = session.status,
                                subjects = "${session.subjects} Subjects",
                                questions = "${session.totalQuestions} Questions",
                                duration = "${session.durationMinutes} Minutes",
                                startDate = session.startDate,
                                status = when {
                                    // Completed takes priority over Locked, so a finished session
                                    // that is now unavailable still shows as Completed.
                                    session.sessionNumber in completed -> "Completed"
                                    !session.isAvailable -> "Locked"
                                    else -> "Available"
                                }
                            )
                        },
                        { id, subjects -> onStartExam(id, list.first { it.sessionNumber == id }.durationMinutes, subjects) },
                        registeredSubjects
                    )
                }
            }
        }
    }
}
