/*
 * Shows the last saved exam result: an overall card plus one card per subject, read from shared
 * preferences. The subject list is parsed once from a JSON string with Gson. The other counts are
 * read straight from the preferences. The heading's kind starts as SESSION and is replaced once
 * the effect has looked up the student's first completed attempt in the repository. A saved total
 * of 0 counts as no result and shows only a prompt.
 */
package com.galvira.mycbtapp.screens

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.data.local.ExamRepositoryProvider
import com.google.gson.Gson

/**
 * The last result that submitExam saved in the preferences, with its subjects; its kind comes
 * from the student's latest completed attempt.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResultScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE) }
    val repository = remember { ExamRepositoryProvider.getRepository(context) }
    var resultType by remember { mutableStateOf(ResultType.SESSION) }
    // The "[]" default gives an empty subject list when nothing has been saved. Because the value
    // is remembered, it is parsed only once per entry into composition.
    val subjects = remember {
        Gson().fromJson(prefs.getString("lastResultSubjects", "[]"), Array<ResultSubjectPerformance>::class.java).toList()
    }
    // These values are not remembered, so they are read again from the preferences on every
    // recomposition.
    val sessionId = prefs.getInt("lastResultSessionId", 0)
    val total = prefs.getInt("lastResultTotalQuestions", 0)

    LaunchedEffect(Unit) {
        // Takes the first attempt the repository returns; if there is none, the kind resolves to
        // SESSION.
        val latest = repository.getCompletedAttempts(prefs.getString("studentId", "").orEmpty()).firstOrNull()
        // For example, examType "FINAL" gives the heading "Final CBT Result", while "JAMB" or a
        // null attempt falls to the session heading.
        resultType = when (latest?.examType) {
            "MOCK" -> ResultType.MOCK
            "FINAL" -> ResultType.FINAL
            else -> ResultType.SESSION
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Result") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp)) {
            // With no saved total, return@Column ends the column's content here, so no heading or
            // cards are drawn.
            if (total == 0) {
                Text("No result yet. Take a CBT to see your result here.", color = Color(0xFF6B7280))
                return@Column
            }
            Text(
                when (resultType) {
                    // Uses the saved session id, for example "Session 3 Result".
                    ResultType.SESSION -> "Session $sessionId Result"
                    ResultType.MOCK -> "Mock CBT Result"
                    ResultType.FINAL -> "Final CBT Result"
                },
                color = Color(0xFF0D47A1), fontSize = 22.sp, fontWeight = FontWeight.Bold
            )
            // The completion time is stored as ready-made text and shown as it is.
            Text(prefs.getString("lastResultCompletedAt", "").orEmpty(), color = Color(0xFF6B7280), fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))
            // The overall percentage is stored as a Float and widened to Double to match the
            // subject values' type.
            ResultCard(
                "Overall",
                total,
                prefs.getInt("lastResultAnswered", 0),
                prefs.getInt("lastResultCorrect", 0),
                prefs.getInt("lastResultWrong", 0),
                prefs.getInt("lastResultUnanswered", 0),
                prefs.getInt("lastResultScore", 0),
                prefs.getFloat("lastResultPercentage", 0f).toDouble()
            )
            // Subject cards follow the order of the saved JSON array.
            subjects.forEach {
                ResultCard(it.subject, it.totalQuestions, it.answered, it.correct, it.wrong, it.unanswered, it.score, it.percentage)
            }
        }
    }
}

// One block of counts: the whole exam or one subject.
@Composable
private fun ResultCard(
    title: String,
    total: Int,
    answered: Int,
    correct: Int,
    wrong: Int,
    unanswered: Int,
    score: Int,
    percentage: Double
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(Modifier.padding(14.dp)) {
            Row {
                Text(title, Modifier.weight(1f), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // For example, score 30, total 40 and 75.0 give "Score: 30/40 (75.0%)". The format
                // uses the default locale, so some devices show a decimal comma.
                Text("Score: $score/$total (${"%.1f".format(percentage)}%)", color = Color(0xFF168A57), fontWeight = FontWeight.Bold)
            }
            Text("Answered: $answered • Correct: $correct • Wrong: $wrong • Unanswered: $unanswered", color = Color(0xFF6B7280), fontSize = 13.sp)
        }
    }
}
