package com.galvira.mycbtapp.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.model.RankingResponse
import com.galvira.mycbtapp.model.RankingStudent
import com.galvira.mycbtapp.network.ApiClient
import java.util.Locale
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyRankingScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val studentId = remember {
        context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE).getString("studentId", "") ?: ""
    }
    val examType = remember { mutableStateOf("MOCK") }
    val examNumber = remember { mutableStateOf("1") }
    val isLoading = remember { mutableStateOf(false) }
    val ranking = remember { mutableStateOf<RankingResponse?>(null) }
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    fun selectExam() {
        isLoading.value = true
        ranking.value = null
        error.value = ""
        scope.launch {
            try {
                val response = ApiClient.apiService.getRanking(studentId, examType.value, examNumber.value.toIntOrNull() ?: 1)
                val body = response.body()
                if (response.isSuccessful && body != null) ranking.value = body
                else error.value = body?.message?.takeIf { it.isNotBlank() } ?: "Server returned HTTP ${response.code()}."
            } catch (e: Exception) {
                error.value = e.message ?: "Unable to load the ranking."
            }
            isLoading.value = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsMyRankingScreen.myRankingTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsMyRankingScreen.backIcon)
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item(content = ComposableSingletonsMyRankingScreen.headerItem)
            item(content = ComposableSingletonsMyRankingScreen.smallSpacerItem)
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    ComposableSingletonsMyRankingScreen.examinationLabel()
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(
                            selected = examType.value == "MOCK",
                            onClick = { examType.value = "MOCK" },
                            label = ComposableSingletonsMyRankingScreen.mockCbtLabel
                        )
                        FilterChip(
                            selected = examType.value == "FINAL",
                            onClick = { examType.value = "FINAL" },
                            label = ComposableSingletonsMyRankingScreen.finalCbtLabel
                        )
                    }
                    OutlinedTextField(
                        value = examNumber.value,
                        onValueChange = { examNumber.value = it.filter(Char::isDigit) },
                        label = ComposableSingletonsMyRankingScreen.examNumberLabel,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth()
                    )
                    Button(
                        onClick = { selectExam() },
                        enabled = !isLoading.value,
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsMyRankingScreen.selectExamButtonContent
                    )
                }
            }
            if (isLoading.value) item(content = ComposableSingletonsMyRankingScreen.loadingItem)
            if (error.value.isNotBlank()) item { Text(error.value, color = Color(0xFFD32F2F)) }
            val result = ranking.value
            if (result != null && result.topStudents.isEmpty()) {
                item(content = ComposableSingletonsMyRankingScreen.emptyRankingItem)
            } else if (result != null) {
                val top = result.topStudents
                result.myResult?.let { mine ->
                    item {
                        Text(
                            "My Rank: ${result.myRank} of ${result.totalStudents}",
                            fontSize = 21.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    item { RankingStudentCard(student = mine) }
                }
                item(content = ComposableSingletonsMyRankingScreen.bottomSpacerItem)
                item(content = ComposableSingletonsMyRankingScreen.topFiveStudentsHeading)
                items(
                    top.size,
                    key = MyRankingItemKey({ it.studentId }, top),
                    contentType = MyRankingItemContentType(MyRankingDefaultContentType(), top),
                    itemContent = MyRankingItemContent(top)
                )
            }
        }
    }
}

/** One ranked student: position, name, state and score. */
@Composable
internal fun RankingStudentCard(student: RankingStudent) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F1FF))
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "#${student.rank}",
                modifier = Modifier.padding(end = 14.dp),
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
                color = Color(0xFF0D47A1)
            )
            Column(modifier = Modifier.weight(1f)) {
                Text(student.fullName, fontWeight = FontWeight.Bold)
                Text(student.state, fontSize = 13.sp, color = Color(0xFF6B7280))
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("Score: ${student.score}", fontWeight = FontWeight.Bold, color = Color(0xFF168A57))
                Text(String.format(Locale.US, "%.1f%%", student.percentage), fontSize = 13.sp)
            }
        }
    }
}

/** Shown when nobody has a completed result for the chosen examination. */
@Composable
internal fun EmptyRankingCard() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFF6F8FA)),
        content = ComposableSingletonsMyRankingScreen.noResultsCardContent
    )
}
