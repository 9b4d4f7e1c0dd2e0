package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.network.ApiClient
import kotlinx.coroutines.launch

/**
 * Asks the questions server for the session's questions, as the exam loads them: true when it
 * has some, else false with the server's reason.
 */
internal suspend fun checkSessionHasQuestions(sessionId: Int): Pair<Boolean, String?> {
    val (loaded, message) = loadQuestionsFromServer(sessionId)
    return loaded to message
}

/**
 * One session's topics from get_session_topics.php, grouped by subject; Start CBT first checks
 * that the session has questions, else shows "Session Not Ready" with the reason.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SessionTopicsScreen(sessionNumber: Int, onBack: () -> Unit, onStartCbt: () -> Unit) {
    val primaryBlue = Color(0xFF1976D2)
    val darkText = Color(0xFF111111)
    val secondaryText = Color(0xFF6B7280)
    val session = studySessions.first { it.sessionNumber == sessionNumber }
    val scope = rememberCoroutineScope()
    var subjects by remember { mutableStateOf<List<SessionSubject>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var reloadKey by remember { mutableIntStateOf(0) }
    val isCheckingQuestions = remember { mutableStateOf(false) }
    val startErrorMessage = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(reloadKey) {
        isLoading = true
        try {
            subjects = ApiClient.apiService.getSessionTopics(sessionNumber).body()?.topics.orEmpty()
                .groupBy { it.subject }
                .map { (subject, topics) ->
                    SessionSubject(subject, topics.first().subjectCode, topics.sortedBy { it.topicNo }.map { it.topic })
                }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            isLoading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(session.title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            Text(session.description, color = secondaryText, fontSize = 14.sp)
            Spacer(Modifier.height(12.dp))
            if (isLoading) {
                CircularProgressIndicator(color = primaryBlue)
            } else if (subjects.isEmpty()) {
                OutlinedButton(onClick = { reloadKey++ }, content = ComposableSingletonsSessionTopicsScreen.topicsPendingButtonContent)
            } else {
                Button(
                    onClick = {
                        isCheckingQuestions.value = true
                        scope.launch { checkQuestionsAndStart(session, isCheckingQuestions, startErrorMessage, onStartCbt) }
                    },
                    enabled = !isCheckingQuestions.value,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF168A57))
                ) {
                    Text(if (isCheckingQuestions.value) "Checking Questions..." else "Start CBT", fontWeight = FontWeight.Bold)
                }
            }
            LazyColumn(Modifier.fillMaxSize()) {
                items(
                    subjects.size,
                    key = SessionTopicsKeyLookup({ it.subjectName }, subjects),
                    contentType = SessionTopicsTypeLookup(SessionTopicsNullType, subjects)
                ) { i ->
                    SessionTopicsItemContent(subjects, primaryBlue, darkText, secondaryText)(this, i)
                }
            }
        }
    }

    startErrorMessage.value?.let { reason ->
        AlertDialog(
            onDismissRequest = { startErrorMessage.value = null },
            title = ComposableSingletonsSessionTopicsScreen.sessionNotReadyTitle,
            text = { Text(reason) },
            confirmButton = { TextButton(onClick = { startErrorMessage.value = null }) { Text("OK") } }
        )
    }
}

// One subject of the session: its name and code, and its topics numbered in order.
@Composable
internal fun SubjectTopicCard(subject: SessionSubject, primaryBlue: Color, darkText: Color, secondaryText: Color) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(Modifier.padding(14.dp)) {
            Text("${subject.subjectName} (${subject.subjectCode})", color = primaryBlue, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            subject.topics.forEachIndexed { index, topic ->
                Text("${index + 1}. $topic", color = darkText, fontSize = 14.sp)
            }
            Text("${subject.topics.size} Topics", color = secondaryText, fontSize = 12.sp)
        }
    }
}
