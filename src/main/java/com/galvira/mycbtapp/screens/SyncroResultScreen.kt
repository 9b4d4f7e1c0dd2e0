/*
 * Uploads a student's completed Mock and Final exam results to the server one at a time and shows
 * how the upload went. When the screen opens, and again whenever the student id changes, a
 * LaunchedEffect reads completed attempts from the local repository and keeps the MOCK and FINAL
 * ones. It sends each one as a SyncResultPerformanceRequest that carries profile fields read from
 * shared preferences. The effect writes the progress text, success and failure counts and the
 * per-attempt error list into remembered state. The Scaffold reads that state, showing a spinner
 * with the current message while loading and then a summary list with a back button. A failed
 * attempt is recorded and the loop goes on to the next one, while cancellation is rethrown so the
 * run just stops.
 */
package com.galvira.mycbtapp.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Button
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
import com.galvira.mycbtapp.data.local.AppDatabase
import com.galvira.mycbtapp.data.local.ExamRepository
import com.galvira.mycbtapp.model.SyncResultPerformanceRequest
import com.galvira.mycbtapp.network.ApiClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SyncroResultScreen(
    studentId: String,
    onBack: () -> Unit
) {
    // The application context, not the hosting Activity, is what the preferences and
    // AppDatabase.getInstance receive, and it also keys the database remember.
    val context = LocalContext.current.applicationContext
    val prefs = remember {
        context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE)
    }

    // These profile reads run again on every recomposition. A missing key or a stored null becomes
    // "" through orEmpty, and surrounding spaces are trimmed. A blank fullName later makes every
    // attempt fail locally.
    val fullName = prefs.getString("fullName", "")?.trim().orEmpty()
    val phoneNumber = prefs.getString("phoneNumber", "")?.trim().orEmpty()
    val email = prefs.getString("email", "")?.trim().orEmpty()
    val gender = prefs.getString("gender", "")?.trim().orEmpty()
    val stateOfLocation = prefs.getString("stateOfLocation", "")?.trim().orEmpty()

    // These states survive recomposition but are reset at the start of each effect run, so counts
    // from an earlier student id never carry over.
    val isLoading = remember { mutableStateOf(true) }
    val message = remember { mutableStateOf("Preparing result synchronization...") }
    val successCount = remember { mutableStateOf(0) }
    val failedCount = remember { mutableStateOf(0) }
    val syncErrors = remember { mutableStateOf<List<SyncError>>(emptyList()) }

    val database = remember(context) { AppDatabase.getInstance(context) }
    val repository = remember(database) { ExamRepository(database) }

    // Keyed on studentId, the effect cancels any running sync and starts over when the id changes,
    // with counters and errors cleared first.
    LaunchedEffect(studentId) {
        isLoading.value = true
        successCount.value = 0
        failedCount.value = 0
        syncErrors.value = emptyList()

        // A blank id ends loading with zero counts, so the summary shows this message and a
        // "Successful: 0" card.
        if (studentId.isBlank()) {
            message.value = "Student ID is not available."
            isLoading.value = false
            return@LaunchedEffect
        }

        try {
            message.value = "Reading completed examination results..."

            // The database read runs on the IO dispatcher, and the state writes that follow happen
            // back on the effect's own dispatcher.
            val allAttempts = withContext(Dispatchers.IO) {
                repository.getCompletedAttempts(studentId)
            }

            // The type match ignores case and spaces, so " mock " passes while any other type is
            // skipped and never counted.
            val mockAndFinalAttempts = allAttempts.filter { attempt ->
                val examType = attempt.examType.trim().uppercase()
                examType == "MOCK" || examType == "FINAL"
            }

            if (mockAndFinalAttempts.isEmpty()) {
                message.value = "There are no completed Mock or Final examination results to synchronize."
                isLoading.value = false
                return@LaunchedEffect
            }

            message.value = "Synchronizing ${mockAndFinalAttempts.size} result(s)..."

            // Attempts are sent one after another, not in parallel, so the progress message always
            // names the attempt currently in flight.
            for (attempt in mockAndFinalAttempts) {
                val examType = attempt.examType.trim().uppercase()
                // Final sessions may be stored as negative ids offset by 100000
                val rawSessionNo = when (examType) {
                    "MOCK" -> abs(attempt.sessionId)

                    "FINAL" -> {
                        // For example, FINAL sessionId -100003 gives 100003 - 100000 = 3, while -5
                        // is above the threshold and gives abs = 5.
                        if (attempt.sessionId <= -100000) {
                            -attempt.sessionId - 100000
                        } else {
                            abs(attempt.sessionId)
                        }
                    }

                    else -> abs(attempt.sessionId)
                }
                // Anything outside 1..10 falls back to 1: -99999 as FINAL gives 99999, which is
                // out of range, so session 1 is used.
                val sessionNo = if (rawSessionNo in 1..10) rawSessionNo else 1

                // A stored non-blank sessionName wins, and otherwise a label is built from the
                // clamped number, such as "Final CBT 3".
                val currentSessionName = attempt.sessionName
                    .takeIf { it.isNotBlank() }
                    ?: when (examType) {
                        "MOCK" -> "Mock CBT $sessionNo"
                        "FINAL" -> "Final CBT $sessionNo"
                        else -> "CBT $sessionNo"
                    }

                try {
                    message.value = "Synchronizing $currentSessionName..."

                    // The name check happens per attempt, so with no name each attempt gets its
                    // own error entry with HTTP code 0 and no request is sent.
                    if (fullName.isBlank()) {
                        failedCount.value += 1
                        syncErrors.value = syncErrors.value + SyncError(
                            examName = currentSessionName,
                            examType = examType,
                            sessionId = sessionNo,
                            httpCode = 0,
                            serverMessage = "Student name is not available in MyCBTApp profile."
                        )
                        continue
                    }

                    // For MOCK and FINAL the name sent is always rebuilt from sessionNo and
                    // ignores the stored sessionName, which appears only in progress text and
                    // local errors. completedAt is null when the attempt has no completion time.
                    val request = SyncResultPerformanceRequest(
                        studentId = attempt.studentId,
                        studentName = fullName,
                        phone = phoneNumber,
                        email = email,
                        gender = gender,
                        stateOfLocation = stateOfLocation,
                        examType = examType,
                        sessionId = sessionNo,
                        sessionName = when (examType) {
                            "MOCK" -> "Mock CBT $sessionNo"
                            "FINAL" -> "Final CBT $sessionNo"
                            else -> currentSessionName
                        },
                        totalQuestions = attempt.totalQuestions,
                        answered = attempt.answered,
                        correct = attempt.correct,
                        wrong = attempt.wrong,
                        unanswered = attempt.unanswered,
                        score = attempt.score,
                        percentage = attempt.percentage,
                        startedAt = formatDateTime(attempt.startedAt),
                        completedAt = attempt.completedAt?.let { formatDateTime(it) },
                        status = attempt.status.trim().uppercase()
                    )

                    // The Retrofit call runs on the IO dispatcher, and a thrown network error
                    // lands in the generic catch below.
                    val response = withContext(Dispatchers.IO) {
                        ApiClient.apiService.syncResultPerformance(request)
                    }

                    val responseBody = response.body()

                    // An attempt counts as synchronized only when the HTTP status is successful
                    // and the body's success is true. A null body therefore counts as failed.
                    if (response.isSuccessful) {
                        if (responseBody?.success == true) {
                            successCount.value += 1
                        } else {
                            failedCount.value += 1
                            // On a successful status, the reason is taken from the body's message
                            // first, then the error body text, then a fixed fallback.
                            val reason =
                                responseBody?.message?.takeIf { it.isNotBlank() }
                                    ?: response.errorBody()
                                        ?.string()
                                        ?.takeIf { it.isNotBlank() }
                                    ?: "Server rejected the result."

                            syncErrors.value = syncErrors.value + SyncError(
                                examName = currentSessionName,
                                examType = examType,
                                sessionId = sessionNo,
                                httpCode = response.code(),
                                serverMessage = reason
                            )
                        }
                    } else {
                        // On an unsuccessful status the order flips: the error body text comes
                        // first, then the body message, then "Server returned HTTP n." built from
                        // the status code.
                        failedCount.value += 1
                        val reason =
                            response.errorBody()?.string()?.takeIf { it.isNotBlank() }
                                ?: responseBody?.message?.takeIf { it.isNotBlank() }
                                ?: "Server returned HTTP ${response.code()}."

                        syncErrors.value = syncErrors.value + SyncError(
                            examName = currentSessionName,
                            examType = examType,
                            sessionId = sessionNo,
                            httpCode = response.code(),
                            serverMessage = reason
                        )
                    }
                } catch (e: CancellationException) {
                    // A cancelled run (a new id, or the screen gone) ends here, not as a failure.
                    throw e
                } catch (e: Exception) {
                    // Any other exception marks only this attempt failed, with code 0 and its
                    // message, and the loop moves on to the next attempt.
                    failedCount.value += 1
                    syncErrors.value = syncErrors.value + SyncError(
                        examName = currentSessionName,
                        examType = examType,
                        sessionId = sessionNo,
                        httpCode = 0,
                        serverMessage = e.message ?: "Network or application error."
                    )
                }
            }

            // Each attempt that finishes raises exactly one counter, so the two counts add up to
            // the number of attempts sent. For example, 2 ok and 1 rejected gives "2 result(s)
            // synchronized, 1 result(s) failed."
            message.value = when {
                failedCount.value == 0 -> "${successCount.value} result(s) synchronized successfully."
                successCount.value == 0 -> "0 result(s) synchronized, ${failedCount.value} result(s) failed."
                else -> "${successCount.value} result(s) synchronized, ${failedCount.value} result(s) failed."
            }

        } catch (e: CancellationException) {
            // The message and loading flag now belong to the run that replaced this one.
            throw e
        } catch (e: Exception) {
            // An error outside the per-attempt try, such as one from reading attempts, replaces
            // the message, and the counts keep whatever they had reached.
            message.value = e.message ?: "Unable to synchronize examination results."
        }

        // Reached after a normal finish or a caught exception. The early returns clear loading
        // themselves, and cancellation skips this line.
        isLoading.value = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsSyncroResultScreen.syncroResultTitle,
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        ComposableSingletonsSyncroResultScreen.backIcon()
                    }
                }
            )
        }
    ) { padding ->
        if (isLoading.value) {
            // While loading, only a centered spinner and the live progress message are shown.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(20.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
                Spacer(modifier = Modifier.height(20.dp))

                Text(
                    text = message.value,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        } else {
            // Once loading ends, a scrollable summary replaces the spinner.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    Text(
                        text = message.value,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                // The success card is always present, even when the count is zero.
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFF006B4F)
                        )
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(20.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Default.CheckCircle,
                                contentDescription = null,
                                tint = Color.White
                            )
                            Text(
                                text = "Successful: ${successCount.value}",
                                modifier = Modifier.padding(start = 14.dp),
                                color = Color.White,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                // The failure card, the heading and the error rows appear only when something
                // failed. Every failure appends one SyncError, so the row count matches the number
                // on the card.
                if (failedCount.value > 0) {
                    item {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(
                                containerColor = Color(0xFF9B1C1C)
                            )
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(20.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Error,
                                    contentDescription = null,
                                    tint = Color.White
                                )
                                Text(
                                    text = "Failed: ${failedCount.value}",
                                    modifier = Modifier.padding(start = 14.dp),
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }

                    item {
                        // The heading sits between the failure card and the individual error
                        // cards.
                        ComposableSingletonsSyncroResultScreen.synchronizationErrorsHeading(this)
                    }

                    items(syncErrors.value) { failed ->
                        SyncErrorItem(failed = failed)
                    }
                }

                // The bottom button calls the same onBack as the toolbar's navigation icon.
                item {
                    Spacer(modifier = Modifier.height(10.dp))

                    Button(
                        onClick = onBack,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(text = "Back to Main Menu")
                    }
                }
            }
        }
    }
}

/**
 * One failed attempt: its exam and session, the HTTP code (0 when no answer came) and the reason.
 */
@Composable
private fun SyncErrorItem(failed: SyncError) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFDECEC))
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = failed.examName, fontWeight = FontWeight.Bold)
            // Shows the clamped session number that was sent, not the raw stored id.
            Text(text = "${failed.examType}, session ${failed.sessionId}, HTTP ${failed.httpCode}")
            // The text is the server's reason, a local message or an exception message, depending
            // on where the attempt failed.
            Text(text = failed.serverMessage, color = Color(0xFF9B1C1C))
        }
    }
}

/**
 * The timestamp is read as milliseconds since the epoch and printed in the device's default time
 * zone with no zone marker. For example, 0 prints as "1970-01-01 00:00:00" only on a UTC device. A
 * new formatter is built on every call.
 */
private fun formatDateTime(timestamp: Long): String {
    return SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss",
        Locale.getDefault()
    ).format(Date(timestamp))
}
