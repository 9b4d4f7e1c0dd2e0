/*
 * Lists the Literature chapters saved on this device, each as a card with its question count and
 * latest chapter CBT result. One LaunchedEffect loads the question counts, the stored results and
 * the chapters on the IO dispatcher. chapters stays null while loading, which shows a spinner, and
 * becomes empty when nothing is saved, which shows a prompt to download. Each row is produced by
 * ApprovedLiteratureItemContent from the chapter list, the two state holders and callbacks that
 * pass a chapter's chapterNo to onChapterSummary or onChapterCbt. ApprovedLiteratureCardContent
 * draws one card from values already looked up for it.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import com.galvira.mycbtapp.data.local.LiteratureDownloadManager
import com.galvira.mycbtapp.database.LiteratureResultDatabase
import com.galvira.mycbtapp.model.LiteratureCbtResult
import com.galvira.mycbtapp.model.LiteratureChapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The chapters saved on this device, each with its question count and latest chapter CBT result;
 * with nothing saved it asks for the download.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ApprovedLiteratureScreen(
    onBack: () -> Unit,
    onDownload: () -> Unit,
    onChapterResults: () -> Unit,
    onChapterSummary: (Int) -> Unit,
    onChapterCbt: (Int) -> Unit
) {
    val context = LocalContext.current
    // remember keeps one manager and one database object for as long as this screen is composed,
    // instead of creating new ones on every recomposition.
    val manager = remember { LiteratureDownloadManager(context) }
    val resultDatabase = remember { LiteratureResultDatabase(context) }
    var chapters by remember { mutableStateOf<List<LiteratureChapter>?>(null) }
    // This and results are kept as MutableState objects rather than delegated vars, so the state
    // itself can be handed to the item content, which reads its value.
    val questionCounts = remember { mutableStateOf<Map<Int, Int>>(emptyMap()) }
    val results = remember { mutableStateOf<List<LiteratureCbtResult>>(emptyList()) }
    // The Unit key runs the load once each time the screen enters composition. Coming back to the
    // screen reloads the data, so a newly saved result shows up.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) {
            questionCounts.value = manager.getChapterQuestionCounts()
            results.value = resultDatabase.getAllResults()
            // chapters is assigned last. By the time the list stops being null, the counts and
            // results it is drawn with are already filled in.
            chapters = if (manager.hasOfflineLiterature()) manager.getLocalChapters() else emptyList()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Approved Literature") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                OutlinedButton(onClick = onDownload) { Text("Download Literature") }
                OutlinedButton(onClick = onChapterResults) { Text("Chapter Results") }
            }
            // The value is copied into a local val so the null checks below can smart-cast it,
            // which a delegated var does not allow.
            val list = chapters
            if (list == null) {
                CircularProgressIndicator(Modifier.padding(16.dp))
            } else if (list.isEmpty()) {
                Text(
                    "No Literature is saved on this device yet. Download it to read and practise offline.",
                    modifier = Modifier.padding(16.dp)
                )
            }
            // orEmpty lets the LazyColumn compose with zero items while loading or when nothing is
            // saved, so the spinner or prompt stands alone.
            val items = list.orEmpty()
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keys come from each chapter's chapterNo. Lazy list keys must be unique, so two
                // saved chapters with the same number would break the list.
                items(
                    items.size,
                    key = ApprovedLiteratureKeyLambda({ (it as LiteratureChapter).chapterNo }, items),
                    contentType = ApprovedLiteratureContentTypeLambda({ "chapter" }, items)
                ) { i ->
                    ApprovedLiteratureItemContent(
                        items,
                        { onChapterSummary(it.chapterNo) },
                        questionCounts,
                        results,
                        { onChapterCbt(it.chapterNo) }
                    )(this, i)
                }
            }
        }
    }
}

/**
 * One chapter's card: number, title, question count, its latest chapter CBT result, and the
 * buttons to its summary and its chapter CBT.
 */
@Composable
internal fun ApprovedLiteratureCardContent(
    chapter: LiteratureChapter,
    questionCount: Int,
    result: LiteratureCbtResult?,
    onChapterSummaryClick: (LiteratureChapter) -> Unit,
    onChapterCbtClick: (LiteratureChapter) -> Unit
) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Chapter ${chapter.chapterNo}", color = Color(0xFF1976D2), fontWeight = FontWeight.SemiBold)
        Text(chapter.title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("$questionCount questions", color = Color(0xFF6B7280))
        // With no stored result, the gray placeholder text is shown. Otherwise the values are
        // shown as stored: a score of 8, totalQuestions of 10 and percentage of 80 read "Last CBT:
        // 8/10 (80%)". The percentage is not recomputed here.
        Text(
            result?.let { "Last CBT: ${it.score}/${it.totalQuestions} (${it.percentage}%)" } ?: "No chapter CBT taken yet",
            color = if (result == null) Color(0xFF6B7280) else Color(0xFF168A57)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both buttons pass the whole chapter to their callbacks. The caller picks out
            // chapterNo.
            OutlinedButton(onClick = { onChapterSummaryClick(chapter) }) { Text("Read Summary") }
            Button(onClick = { onChapterCbtClick(chapter) }) { Text("Chapter CBT") }
        }
    }
}
