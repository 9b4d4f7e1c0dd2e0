package com.galvira.mycbtapp.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val jambCombinationSubjects = listOf(
    "English Language", "Mathematics", "Physics", "Chemistry", "Biology", "Economics", "Government",
    "Literature in English", "Commerce", "Accounting", "Geography", "Christian Religious Studies",
    "Islamic Religious Studies", "Agricultural Science"
)

/**
 * The chosen subjects, kept in MyCBTAppPrefs as one comma-separated string (English Language
 * first); the CBT screens pass them as `subjects`.
 */
internal const val JAMB_SUBJECTS_KEY = "jambSubjects"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JambCombinationScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE) }
    val selectedSubjects = remember {
        val saved = prefs.getString(JAMB_SUBJECTS_KEY, null)?.split(",") ?: listOf("English Language")
        mutableStateListOf(*saved.toTypedArray())
    }
    val primaryBlue = Color(0xFF1565C0)
    val green = Color(0xFF0B633D)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("JAMB Subject Combination") },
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
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                Text(
                    "English Language is compulsory. Choose three more subjects " +
                        "(${selectedSubjects.size}/4 selected).",
                    modifier = Modifier.padding(top = 12.dp),
                    color = primaryBlue
                )
            }
            items(
                jambCombinationSubjects.size,
                key = ItemKeyLookup({ it }, jambCombinationSubjects),
                contentType = ItemContentTypeLookup(DefaultContentType, jambCombinationSubjects),
                itemContent = SubjectItemContent(jambCombinationSubjects, selectedSubjects, primaryBlue, green)
            )
            item {
                Button(
                    onClick = {
                        prefs.edit().putString(JAMB_SUBJECTS_KEY, selectedSubjects.joinToString(",")).apply()
                        onBack()
                    },
                    enabled = selectedSubjects.size == 4,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp)
                ) {
                    Text("Save Subjects")
                }
            }
        }
    }
}

/** One subject: ticked when chosen; English Language is compulsory, so its card cannot be toggled. */
@Composable
internal fun SubjectSelectionCard(
    subject: String,
    isSelected: Boolean,
    isEnglish: Boolean,
    primaryBlue: Color,
    green: Color,
    onToggle: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = isSelected, enabled = !isEnglish, onValueChange = { onToggle() }),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = if (isSelected) green.copy(alpha = 0.1f) else Color.White),
        border = BorderStroke(1.dp, if (isSelected) green else Color(0xFFE0E0E0))
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(
                checked = isSelected,
                onCheckedChange = null,
                enabled = !isEnglish,
                colors = CheckboxDefaults.colors(checkedColor = green, disabledCheckedColor = primaryBlue)
            )
            Spacer(Modifier.width(12.dp))
            Text(
                subject,
                modifier = Modifier.weight(1f),
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
            )
            if (isEnglish) {
                Text("Compulsory", color = primaryBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
