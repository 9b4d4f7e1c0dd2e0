package com.galvira.mycbtapp.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.EventNote
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.LocalLibrary
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.navigation.AppRoutes
import com.galvira.mycbtapp.network.serverUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Where the app's latest build is published; checked with HEAD before it is opened. */
private const val UPDATE_URL = "https://www.cbt-portal.example/downloads/mycbtapp-latest.apk"

/** The dashboard's menu: each entry and the route it opens. */
internal fun dashboardEntries(studentId: String): List<Pair<DashboardMenuItem, String>> = listOf(
    DashboardMenuItem("Notifications", "News and updates from MyCBTApp", Icons.Default.Notifications) to AppRoutes.NOTIFICATIONS,
    DashboardMenuItem("Useful Apps", "Educational websites and learning resources", Icons.Default.Apps) to AppRoutes.USEFUL_APPS,
    DashboardMenuItem("Study Area", "Study materials and official examination resources", Icons.Default.LocalLibrary) to AppRoutes.STUDY_AREA,
    DashboardMenuItem("Institution Portal", "Find a university and visit its website", Icons.Default.School) to AppRoutes.INSTITUTION_PORTAL,
    DashboardMenuItem("JAMB Combination", "Choose your four JAMB subjects", Icons.Default.Checklist) to AppRoutes.JAMB_COMBINATION,
    DashboardMenuItem("Buy Study Materials", "Pay for study materials by examination and subject", Icons.Default.ShoppingCart) to AppRoutes.BUY_MATERIALS,
    DashboardMenuItem("Result Checker", "Buy WAEC, NECO and NABTEB result checker PINs", Icons.Default.Verified) to AppRoutes.RESULT_CHECKER,
    DashboardMenuItem("UTME PIN Vending", "Buy UTME registration PINs for one or more candidates", Icons.Default.ConfirmationNumber) to AppRoutes.UTME_PIN_VENDING,
    DashboardMenuItem("CBT Sessions", "Take the JAMB CBT sessions", Icons.Default.Assignment) to AppRoutes.SESSIONS,
    DashboardMenuItem("Session Plan", "Your plan of sessions and their topics", Icons.Default.EventNote) to AppRoutes.SESSION_PLAN,
    DashboardMenuItem("Mock CBT", "Timed mock examinations, once each", Icons.Default.Quiz) to AppRoutes.MOCK_CBT,
    DashboardMenuItem("Final CBT", "The final examination, taken once", Icons.Default.EmojiEvents) to AppRoutes.FINAL_CBT,
    DashboardMenuItem("Last Result", "The result of your last examination", Icons.Default.Assessment) to AppRoutes.RESULT,
    DashboardMenuItem("Literature", "Read, practise and test yourself on the Literature text", Icons.Default.MenuBook) to AppRoutes.LITERATURE,
    DashboardMenuItem("Performance", "Completed exams and their subjects", Icons.Default.BarChart) to AppRoutes.PERFORMANCE,
    DashboardMenuItem("Sync Results", "Send completed Mock and Final results", Icons.Default.Sync) to AppRoutes.syncroResult(studentId),
    DashboardMenuItem("My Ranking", "Your rank in a Mock or the Final", Icons.Default.Leaderboard) to AppRoutes.MY_RANKING,
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(onOpen: (String) -> Unit) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE) }
    val fullName = prefs.getString("fullName", "") ?: ""
    val phoneNumber = prefs.getString("phoneNumber", "") ?: ""
    val entries = remember { dashboardEntries(prefs.getString("studentId", "") ?: "") }
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                Text(fullName, modifier = Modifier.padding(16.dp), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(phoneNumber, modifier = Modifier.padding(horizontal = 16.dp), color = Color.Gray)
                NavigationDrawerItem(
                    label = { Text("Check for Update") },
                    icon = { Icon(Icons.Default.SystemUpdate, contentDescription = null) },
                    selected = false,
                    modifier = Modifier.padding(8.dp),
                    onClick = {
                        scope.launch {
                            closeDrawer(drawerState)
                            launch(Dispatchers.IO) { checkUpdateUrl(serverUrl(UPDATE_URL), context) }
                        }
                    }
                )
            }
        }
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Dashboard") },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { drawerState.open() } }) {
                            Icon(Icons.Default.Menu, contentDescription = "Menu")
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
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text("Welcome, $fullName", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                entries.forEach { (item, route) ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onOpen(route) },
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                    ) {
                        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(item.icon, contentDescription = null, modifier = Modifier.size(28.dp),
                                tint = MaterialTheme.colorScheme.primary)
                            Spacer(Modifier.width(12.dp))
                            Column {
                                Text(item.title, fontWeight = FontWeight.SemiBold)
                                Text(item.description, fontSize = 13.sp, color = Color.Gray)
                            }
                        }
                    }
                }
            }
        }
    }
}
