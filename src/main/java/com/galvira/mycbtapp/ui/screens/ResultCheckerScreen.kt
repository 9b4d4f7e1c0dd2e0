package com.galvira.mycbtapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Engineering
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The examinations whose result checker PINs are sold; each title is the exam type sent to the
 * PIN server.
 */
private val resultExams = listOf(
    ResultExamType("WAEC", "West African Examinations Council", Icons.Default.School, Color(0xFF1976D2)),
    ResultExamType("NECO", "National Examinations Council", Icons.Default.Description, Color(0xFF168A57)),
    ResultExamType(
        "NABTEB", "National Business and Technical Examinations Board", Icons.Default.Engineering,
        Color(0xFF9B1C1C)
    )
)

/**
 * Lists the examinations; one is always selected (the first at the start), and the button leads
 * on to buying that exam's checker PIN.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ResultCheckerScreen(onBack: () -> Unit, onBuyPin: (String) -> Unit) {
    val selectedExam = remember { mutableStateOf(resultExams.first()) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Result Checker") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Spacer(Modifier.height(4.dp))
                Text("Select Examination", fontSize = 19.sp, fontWeight = FontWeight.Bold)
            }
            items(
                resultExams.size,
                key = ItemKeyAt({ (it as ResultExamType).title }, resultExams),
                contentType = ItemContentTypeAt(NullContentType, resultExams)
            ) { i -> ResultExamItemContent(resultExams, selectedExam)(this, i) }
            item {
                Button(
                    onClick = { onBuyPin(selectedExam.value.title) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(54.dp),
                    shape = RoundedCornerShape(15.dp)
                ) {
                    Text("Buy ${selectedExam.value.title} Checker PIN", fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
internal fun ResultExamCard(exam: ResultExamType, isSelected: Boolean, onSelect: () -> Unit) {
    Card(
        onClick = onSelect,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) exam.color.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surface
        ),
        border = BorderStroke(if (isSelected) 2.dp else 1.dp, if (isSelected) exam.color else Color(0xFFD7DCE2))
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(exam.icon, contentDescription = null, tint = exam.color, modifier = Modifier.size(36.dp))
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(exam.title, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Text(exam.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
            if (isSelected) Icon(Icons.Default.CheckCircle, contentDescription = "Selected", tint = exam.color)
        }
    }
}
