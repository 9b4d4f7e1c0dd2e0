package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.data.local.LiteratureLocalDatabase
import com.galvira.mycbtapp.model.LiteratureChapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Makes two separate database calls. The first value may be null.
 */
private suspend fun loadLocalData(
    database: LiteratureLocalDatabase,
    chapterNo: Int
): Pair<LiteratureChapter?, Int> {
    return Pair(
        first = database.getChapter(chapterNo),
        second = database.getQuestionCount(chapterNo)
    )
}

/**
 * A chapter read from the device: its summary, characters, key events, themes and lessons, then
 * the way on to its questions and the quick quiz. "Read Again" re-reads a chapter not found.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LiteratureChapterSummaryScreen(
    chapterNo: Int,
    onBack: () -> Unit,
    onStartQuestions: () -> Unit,
    onQuickQuiz: () -> Unit
) {
    val context = LocalContext.current
    val database = remember { LiteratureLocalDatabase(context) }
    var data by remember { mutableStateOf<Pair<LiteratureChapter?, Int>?>(null) }
    var reads by remember { mutableIntStateOf(0) }
    LaunchedEffect(chapterNo, reads) {
        data = withContext(Dispatchers.IO) { loadLocalData(database, chapterNo) }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Chapter $chapterNo") },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsLiteratureChapterSummaryScreen.backIcon) }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            val loaded = data
            val chapter = loaded?.first
            if (loaded == null) {
                CircularProgressIndicator()
            } else if (chapter == null) {
                Text("Chapter $chapterNo is not saved on this device.")
                Button(onClick = { reads++ }, content = ComposableSingletonsLiteratureChapterSummaryScreen.readAgainLabel)
                OutlinedButton(onClick = onBack, content = ComposableSingletonsLiteratureChapterSummaryScreen.goBackLabel)
            } else {
                Text(chapter.title, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                listOf(
                    "Summary" to chapter.summary,
                    "Characters" to chapter.characters,
                    "Key Events" to chapter.keyEvents,
                    "Themes" to chapter.themes,
                    "Lessons" to chapter.lessons
                ).filter { it.second.isNotBlank() }.forEach { (heading, text) ->
                    Text(heading, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
                    Text(text)
                }
                Card(modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsLiteratureChapterSummaryScreen.twentyQuestionsCardContent)
                Button(
                    onClick = onStartQuestions,
                    enabled = loaded.second > 0,
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsLiteratureChapterSummaryScreen.startTwentyQuestionsButtonContent
                )
                OutlinedButton(
                    onClick = onQuickQuiz,
                    enabled = loaded.second > 0,
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsLiteratureChapterSummaryScreen.quickQuizButtonContent
                )
            }
        }
    }
}
