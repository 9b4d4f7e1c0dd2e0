package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

private val studyResources = listOf(
    StudyResource("JAMB Syllabus and Brochure", "The official UTME syllabus for every subject.", "https://www.jamb.gov.ng"),
    StudyResource("WAEC e-Learning", "Past questions, chief examiners' reports and marking schemes.", "https://waeconline.org.ng/e-learning"),
    StudyResource("OpenStax Textbooks", "Free peer-reviewed textbooks in physics, chemistry, biology and more.", "https://openstax.org"),
    StudyResource("MIT OpenCourseWare", "Lecture notes and problem sets from MIT courses.", "https://ocw.mit.edu")
)

/**
 * Study materials and official examination resources; a tap opens one outside the app.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StudyAreaScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Study Area") },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsStudyAreaScreen.backIcon)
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
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item(content = ComposableSingletonsStudyAreaScreen.headerItem)
            items(studyResources, key = { it.url }) { resource ->
                LinkCard(resource.title, resource.description, resource.url, Icons.AutoMirrored.Filled.MenuBook) { openLink(context, resource.url) }
            }
            item(content = ComposableSingletonsStudyAreaScreen.bottomSpacerItem)
        }
    }
}
