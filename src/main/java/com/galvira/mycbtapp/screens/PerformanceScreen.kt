/*
 * Lists the student's completed exam attempts from the local repository under three tabs, one per
 * PerformanceType, and shows the subject breakdown of a tapped attempt. Changing the tab reloads
 * the attempts and clears the selection. A change of selection then loads the chosen attempt's
 * subject results, or clears them. Both loads run on Dispatchers.IO and write into remembered
 * state that the LazyColumn reads. The two card composables draw one attempt and one subject
 * result.
 */
package com.galvira.mycbtapp.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import com.galvira.mycbtapp.data.local.ExamAttempt
import com.galvira.mycbtapp.data.local.ExamRepositoryProvider
import com.galvira.mycbtapp.data.local.ExamSubjectResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The exam type the exam stores for each PerformanceType, and the tab's label. */
private fun PerformanceType.examType(): String = when (this) {
    // The Sessions tab queries the exam type "JAMB". These strings have to match the examType
    // values saved with attempts, the same values that ResultScreen maps back to "MOCK" and
    // "FINAL".
    PerformanceType.SESSION -> "JAMB"
    PerformanceType.MOCK -> "MOCK"
    PerformanceType.FINAL -> "FINAL"
}

/**
 * The label also fills the empty-list text, for example "No completed Mock CBT examinations yet."
 */
private fun PerformanceType.label(): String = when (this) {
    PerformanceType.SESSION -> "Sessions"
    PerformanceType.MOCK -> "Mock CBT"
    PerformanceType.FINAL -> "Final CBT"
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PerformanceScreen(onBack: () -> Unit) {
    // Using the application context means the remembered repository holds the app context rather
    // than the activity.
    val context = LocalContext.current.applicationContext
    val studentId = remember {
        // Falls back to an empty id when none is saved. It is read only once per entry into
        // composition, so a later change to the saved id is not seen until the screen is entered
        // again.
        context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE).getString("studentId", "") ?: ""
    }
    val repository = remember(context) { ExamRepositoryProvider.getRepository(context) }
    // The Sessions tab is selected first.
    val type = remember { mutableStateOf(PerformanceType.SESSION) }
    val attempts = remember { mutableStateOf<List<ExamAttempt>>(emptyList()) }
    val selectedAttempt = remember { mutableStateOf<ExamAttempt?>(null) }
    val subjectResults = remember { mutableStateOf<List<ExamSubjectResult>>(emptyList()) }

    // Keyed on the tab. Switching tabs cancels a load that is still running and starts a new one,
    // so a slow query for the old tab cannot overwrite the new tab's list.
    LaunchedEffect(type.value) {
        // Clearing the selection first stops subjects from another tab's attempt staying on
        // screen. It also restarts the second effect, which empties subjectResults.
        selectedAttempt.value = null
        // The previous tab's attempts stay visible until this query returns.
        attempts.value = withContext(Dispatchers.IO) {
            repository.getCompletedExams(studentId, type.value.examType())
        }
    }
    // Keyed on the chosen attempt; a null selection clears the results without querying.
    LaunchedEffect(selectedAttempt.value) {
        val attempt = selectedAttempt.value
        subjectResults.value = if (attempt == null) emptyList() else withContext(Dispatchers.IO) {
            repository.getSubjectResultsForAttempt(attempt.id)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("My Performance") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The tab index is the enum ordinal, and the tabs are built from entries in
            // declaration order, so the selected index and the drawn tabs stay in step.
            TabRow(selectedTabIndex = type.value.ordinal) {
                PerformanceType.entries.forEach { entry ->
                    Tab(
                        selected = type.value == entry,
                        onClick = { type.value = entry },
                        text = { Text(entry.label()) }
                    )
                }
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                val list = attempts.value
                // Attempts start as an empty list, so this message also shows while the first load
                // is still running.
                if (list.isEmpty()) {
                    item { Text("No completed ${type.value.label()} examinations yet.", color = Color.Gray) }
                }
                // The "attempt-" and "subject-" prefixes keep keys unique across both kinds of row
                // in this one LazyColumn, even when an attempt and a subject result share an id.
                items(
                    list.size,
                    key = AttemptKeyAt({ "attempt-${it.id}" }, list),
                    contentType = AttemptContentTypeAt(DefaultAttemptContentType, list)
                ) { i -> AttemptItemContent(list, selectedAttempt.value, selectedAttempt)(this, i) }

                val results = subjectResults.value
                // The subject header appears as soon as an attempt is chosen, before its results
                // have arrived.
                if (selectedAttempt.value != null) {
                    item {
                        Text(
                            "Subjects of ${selectedAttempt.value?.sessionName}",
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                    items(
                        results.size,
                        key = SubjectResultKeyAt({ "subject-${it.id}" }, results),
                        contentType = SubjectResultContentTypeAt(DefaultAttemptContentType, results)
                    ) { i -> SubjectResultItemContent(results)(this, i) }
                }
            }
        }
    }
}

/** One completed attempt; a tap shows its subjects. */
@Composable
internal fun PerformanceAttemptCard(attempt: ExamAttempt, isSelected: Boolean, onClick: () -> Unit) {
    // The whole card is tappable, and the selected card gets the lighter blue background.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) Color(0xFFE8F1FF) else Color(0xFFF6F8FA)
        )
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(attempt.sessionName, fontWeight = FontWeight.Bold, color = Color(0xFF0D47A1))
                // Uses completedAt when present, otherwise startedAt, formatted in the device's
                // default locale.
                Text(
                    SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault())
                        .format(Date(attempt.completedAt ?: attempt.startedAt)),
                    fontSize = 12.sp,
                    color = Color(0xFF6B7280)
                )
                Text(
                    "Answered ${attempt.answered} of ${attempt.totalQuestions} · Correct ${attempt.correct} · Wrong ${attempt.wrong}",
                    fontSize = 13.sp
                )
            }
            // Locale.US keeps the decimal point a dot on every device; for example, 72.456 shows
            // as "72.5%", where %% prints the percent sign.
            Text(
                String.format(Locale.US, "%.1f%%", attempt.percentage),
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                color = Color(0xFF168A57)
            )
        }
    }
}

/** One subject's result of the chosen attempt. */
@Composable
internal fun SubjectPerformanceCard(result: ExamSubjectResult) {
    // Subject cards use one fixed green background and do not respond to taps.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F7EF))
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(result.subject, fontWeight = FontWeight.Bold, color = Color(0xFF111111))
                Text(
                    "Correct ${result.correct} of ${result.totalQuestions} · Wrong ${result.wrong} · Unanswered ${result.unanswered}",
                    fontSize = 13.sp,
                    color = Color(0xFF6B7280)
                )
            }
            // Uses the same one-decimal Locale.US format as the attempt card.
            Text(
                String.format(Locale.US, "%.1f%%", result.percentage),
                fontWeight = FontWeight.Bold,
                color = Color(0xFF0B633D)
            )
        }
    }
}
