package com.galvira.mycbtapp.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val usefulApps = listOf(
    UsefulApp("JAMB", "Joint Admissions and Matriculation Board: registration, results and admission status.", "https://www.jamb.gov.ng"),
    UsefulApp("WAEC", "West African Examinations Council: result checking and examination news.", "https://www.waecnigeria.org"),
    UsefulApp("NECO", "National Examinations Council: results, registration and timetables.", "https://neco.gov.ng"),
    UsefulApp("Khan Academy", "Free lessons and practice in mathematics, science and economics.", "https://www.khanacademy.org"),
    UsefulApp("Wikipedia", "The free encyclopedia, for quick background reading on any topic.", "https://www.wikipedia.org")
)

/**
 * Educational websites; a tap opens one outside the app.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UsefulAppsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Useful Apps") },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsUsefulAppsScreen.backIcon)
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
            item(content = ComposableSingletonsUsefulAppsScreen.headerItem)
            items(usefulApps, key = { it.url }) { app ->
                LinkCard(app.name, app.description, app.url, Icons.Filled.Language) { openLink(context, app.url) }
            }
            item(content = ComposableSingletonsUsefulAppsScreen.bottomSpacerItem)
        }
    }
}

internal fun openLink(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * One website: its title, what it offers and its address; the whole card is the tap target.
 */
@Composable
internal fun LinkCard(title: String, description: String, url: String, icon: ImageVector, onOpen: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
        shape = RoundedCornerShape(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(4.dp))
                Text(description, fontSize = 13.sp)
                Spacer(Modifier.height(4.dp))
                Text(url, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
        }
    }
}
