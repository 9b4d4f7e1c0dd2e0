/*
 * Lists saved chapter CBT results from `LiteratureResultDatabase` and shows one of them in full.
 * Both screens open the database on the IO dispatcher inside a `LaunchedEffect` and keep the
 * outcome in remembered state, where null means not yet loaded. The list screen reads every
 * result. The detail screen reads every result and picks the one whose id matches.
 * `ResultsScaffold` gives both the same top bar with a title and a back button.
 */
package com.galvira.smartlearn.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import com.galvira.mycbtapp.database.LiteratureResultDatabase
import com.galvira.mycbtapp.model.LiteratureCbtResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A saved chapter CBT result as the results list shows it. */
typealias ChapterResultUi = LiteratureCbtResult

/** One saved result: chapter, score and when it was taken; a tap opens its detail. */
@Composable
internal fun ChapterResultCard(result: ChapterResultUi, onClick: () -> Unit) {
    // The whole card is the tap target.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFF6F8FA))
    ) {
        Row(modifier = Modifier.padding(16.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Chapter ${result.chapterNo}: ${result.chapterTitle}", fontWeight = FontWeight.Bold)
                // `completedAt` is shown as the stored string, with no formatting.
                Text(result.completedAt, fontSize = 12.sp, color = Color(0xFF6B7280))
            }
            // Shown as score over total, e.g. "7/10".
            Text("${result.score}/${result.totalQuestions}", fontSize = 18.sp, color = Color(0xFF168A57))
        }
    }
}

/**
 * Passes the Scaffold's inner padding to `content`, which must apply it itself or draw under the
 * top bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ResultsScaffold(title: String, onBack: () -> Unit, content: @Composable (PaddingValues) -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        },
        content = content
    )
}

/** The saved chapter CBT results, newest first. */
@Composable
fun ChapterResultsScreen(onBack: () -> Unit, onResultClick: (ChapterResultUi) -> Unit) {
    val context = LocalContext.current
    // Null means the load has not finished. This is kept apart from an empty list so the "no
    // results" text does not flash before loading.
    var results by remember { mutableStateOf<List<ChapterResultUi>?>(null) }
    // The `Unit` key loads once; results saved while this screen stays open are not picked up.
    LaunchedEffect(Unit) {
        // Runs on `Dispatchers.IO` to keep the database read off the main thread. A new
        // `LiteratureResultDatabase` is created for each load.
        results = withContext(Dispatchers.IO) { LiteratureResultDatabase(context).getAllResults() }
    }
    ResultsScaffold("Chapter Results", onBack) { padding ->
        val list = results.orEmpty()
        // Shown only after a finished load returned no rows.
        if (results != null && list.isEmpty()) {
            Text("No chapter CBT results yet.", modifier = Modifier.padding(padding).padding(16.dp))
        }
        // The LazyColumn is composed even when the list is empty, over the same area as the
        // message.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The key lambda casts each item and uses its id, so ids must be unique within the
            // list for the lazy keys to be valid.
            items(
                list.size,
                key = ItemKeyAt({ (it as ChapterResultUi).id }, list),
                contentType = ItemContentTypeAt(NullContentType, list)
            ) { i -> ChapterResultItemContent(list, onResultClick)(this, i) }
        }
    }
}

/** One saved result in full. */
@Composable
fun ChapterResultDetailScreen(resultId: Long, onBack: () -> Unit) {
    val context = LocalContext.current
    var result by remember { mutableStateOf<ChapterResultUi?>(null) }
    // Keyed on `resultId`, so a new id reloads. The previous result stays on screen until the new
    // one arrives.
    LaunchedEffect(resultId) {
        result = withContext(Dispatchers.IO) {
            // Reads all rows and scans for the id. No match yields null and leaves the column
            // empty.
            LiteratureResultDatabase(context).getAllResults().firstOrNull { it.id == resultId }
        }
    }
    ResultsScaffold("Chapter Result", onBack) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Nothing is drawn while the result is null, whether it is still loading or was not
            // found.
            result?.let {
                Text(it.bookTitle, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("Chapter ${it.chapterNo}: ${it.chapterTitle}", fontWeight = FontWeight.SemiBold)
                // The percentage is shown as stored; it is not recomputed from score and total.
                Text("Score: ${it.score} / ${it.totalQuestions} (${it.percentage}%)", fontSize = 18.sp, color = Color(0xFF168A57))
                Text("Answered: ${it.answered}")
                Text("Correct: ${it.correct}")
                Text("Wrong: ${it.wrong}")
                Text("Unanswered: ${it.unanswered}")
                Text("Completed: ${it.completedAt}", color = Color(0xFF6B7280))
            }
        }
    }
}
