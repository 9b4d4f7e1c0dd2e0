package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.galvira.mycbtapp.data.local.LiteratureDownloadManager
import com.galvira.mycbtapp.data.local.LiteratureDownloadManager.DownloadResult
import kotlinx.coroutines.launch

/**
 * Downloads the Literature chapters and questions for offline use, showing each progress message
 * and then the counts saved or the error.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LiteratureDownloadScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val manager = remember { LiteratureDownloadManager(context) }
    val messages = remember { mutableStateListOf<String>() }
    var running by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<DownloadResult?>(null) }
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Literature Download") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Download the Literature chapters and their questions to read and practise offline.")
            Button(
                onClick = {
                    running = true
                    result = null
                    messages.clear()
                    scope.launch {
                        result = manager.downloadLiterature { messages.add(it.message) }
                        running = false
                    }
                },
                enabled = !running,
                modifier = Modifier.fillMaxWidth()
            ) { Text("Download Literature") }
            if (running) CircularProgressIndicator()
            messages.forEach { Text(it) }
            when (val done = result) {
                is DownloadResult.Success -> {
                    Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F7EF))) {
                        Text(
                            "Saved ${done.chapterCount} chapters and ${done.questionCount} questions on this device.",
                            modifier = Modifier.padding(16.dp),
                            color = Color(0xFF0B633D)
                        )
                    }
                    Button(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Open Chapters") }
                }
                is DownloadResult.Error -> Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFFDECEA))) {
                    Text(done.message, modifier = Modifier.padding(16.dp), color = Color(0xFFD32F2F))
                }
                null -> Unit
            }
        }
    }
}
