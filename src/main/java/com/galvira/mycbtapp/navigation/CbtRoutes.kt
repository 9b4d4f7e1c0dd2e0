/*
 * Builds and reads the route of the CBT exam, and draws the mock and final exam screens that lead
 * to it. cbtRoute writes a query-string route that CBT_ROUTE and cbtArguments parse back, and
 * CbtRoute turns those arguments into a CbtScreen call after asking the server whether the student
 * is activated. MockCbtScreen and FinalCbtScreen each load their exam data once when shown and
 * display an error, a spinner or the exams. The final exam's card and MockSessionCard come from
 * ExamCard, whose start button passes an id and duration up to the caller. Subjects travel as one
 * comma-joined, URI-encoded string.
 */
package com.galvira.mycbtapp.navigation

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.navigation.NavType
import androidx.navigation.navArgument
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.CheckActivationRequest
import com.galvira.mycbtapp.network.FinalCbt
import com.galvira.mycbtapp.network.MockSession
import com.galvira.mycbtapp.screens.CbtScreen
import com.galvira.mycbtapp.screens.JAMB_SUBJECTS_KEY
import com.galvira.mycbtapp.security.DeviceManager

/** The exam's route: a session, a mock (mockId > 0) or the final (finalId > 0), its duration and subjects. */
internal const val CBT_ROUTE =
    "${AppRoutes.CBT}?sessionNumber={sessionNumber}&durationMinutes={durationMinutes}&mockId={mockId}&finalId={finalId}&subjects={subjects}"

/**
 * These defaults mirror cbtRoute's, so a route that leaves out a query parameter gets 1, 120 or 0;
 * subjects is nullable and defaults to null.
 */
internal val cbtArguments = listOf(
    navArgument("sessionNumber") { type = NavType.IntType; defaultValue = 1 },
    navArgument("durationMinutes") { type = NavType.IntType; defaultValue = 120 },
    navArgument("mockId") { type = NavType.IntType; defaultValue = 0 },
    navArgument("finalId") { type = NavType.IntType; defaultValue = 0 },
    navArgument("subjects") { type = NavType.StringType; nullable = true; defaultValue = null }
)

/**
 * cbtRoute(listOf("English", "Physics"), 3, 90) ends in
 * "sessionNumber=3&durationMinutes=90&mockId=0&finalId=0&subjects=English%2CPhysics"; subject
 * names must not contain commas, since the list is joined and later split on them.
 */
internal fun cbtRoute(subjects: List<String>, sessionNumber: Int = 1, durationMinutes: Int = 120, mockId: Int = 0, finalId: Int = 0) =
    "${AppRoutes.CBT}?sessionNumber=$sessionNumber&durationMinutes=$durationMinutes&mockId=$mockId&finalId=$finalId" +
        "&subjects=${Uri.encode(subjects.joinToString(","))}"

/** The subjects chosen in JAMB_COMBINATION, none before a choice. */
internal fun jambSubjects(context: Context): List<String> =
    context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE).getString(JAMB_SUBJECTS_KEY, "").orEmpty()
        .split(",").filter { it.isNotBlank() }

/**
 * The exam of the route's arguments; without chosen subjects, CbtScreen's own. Payment starts
 * unverified and becomes verified only when check_activation.php says the student is activated.
 */
@Composable
internal fun CbtRoute(args: Bundle, onBack: () -> Unit, onSubmit: () -> Unit) {
    // Each getInt below returns the cbtArguments default when the route omitted that parameter.
    val context = LocalContext.current
    val sessionNumber = args.getInt("sessionNumber")
    val durationMinutes = args.getInt("durationMinutes")
    val mockId = args.getInt("mockId")
    val finalId = args.getInt("finalId")
    // Splitting "" yields one empty string, which the filter drops, so no subjects gives an empty
    // list; "A,,B" gives A and B.
    val subjects = args.getString("subjects").orEmpty().split(",").filter { it.isNotBlank() }
    // Plain remember, not rememberSaveable: CbtScreen first sees false, and after the activity is
    // recreated the value starts false again until the check repeats.
    var paymentVerified by remember { mutableStateOf(false) }

    // The Unit key runs the check once each time this destination enters composition.
    LaunchedEffect(Unit) {
        val prefs = context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE)
        // A failed request, a body without activated set to true, or any exception all leave
        // payment unverified.
        paymentVerified = try {
            ApiClient.apiService.checkActivation(
                CheckActivationRequest(
                    phoneNumber = prefs.getString("phoneNumber", "").orEmpty(),
                    deviceId = DeviceManager.getDeviceId(context),
                    studentId = prefs.getString("studentId", "").orEmpty()
                )
            ).body()?.activated == true
        } catch (e: Exception) {
            false
        }
    }

    // With no subjects, CbtScreen is called by name without them and falls back to its own exam.
    if (subjects.isEmpty()) {
        CbtScreen(
            sessionNumber = sessionNumber, durationMinutes = durationMinutes, isMockCbt = mockId > 0, mockId = mockId,
            isFinalCbt = finalId > 0, finalId = finalId, paymentVerified = paymentVerified, onBack = onBack, onSubmit = onSubmit
        )
    } else {
        // The arguments are positional, so they must stay in CbtScreen's parameter order; the two
        // Ints and two Booleans would swap without any compile error.
        CbtScreen(sessionNumber, subjects, durationMinutes, mockId > 0, mockId, finalId > 0, finalId, paymentVerified, onBack, onSubmit)
    }
}

/** The mock CBTs of mock_sessions.php; starting one passes its mockId and duration. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun MockCbtScreen(onBack: () -> Unit, onStartMock: (Int, Int) -> Unit) {
    // null means still loading, which differs from an empty list; an empty list shows no rows.
    var mocks by remember { mutableStateOf<List<MockSession>?>(null) }
    var error by remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        try {
            // A body whose success is not true shows the server's message, or the fallback text
            // when that message is blank or the body is missing.
            val body = fetchMockSessions().body()
            if (body?.success == true) mocks = body.mocks
            else error = body?.message?.ifBlank { null } ?: "Unable to load mock CBTs."
        } catch (e: Exception) {
            error = e.message ?: "Unable to load mock CBTs."
        }
    }

    ExamListScaffold("Mock CBT", onBack) {
        val list = mocks
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            when {
                // The error is tested first, so once an error is set it hides the spinner and any
                // list.
                error.isNotBlank() -> item { Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = 16.dp)) }
                list == null -> item { CircularProgressIndicator(Modifier.padding(24.dp)) }
                else -> items(
                    list.size,
                    key = MockCbtItemKeyAdapter({ (it as MockSession).mockId }, list),
                    contentType = MockCbtContentTypeAdapter(MockCbtNoContentType, list)
                ) { i ->
                    with(MockCbtItemContent(list, onStartMock)) { Item(i) }
                }
            }
        }
    }
}

/** The final CBT of final_sessions.php; starting it passes its finalId and duration. */
@Composable
internal fun FinalCbtScreen(onBack: () -> Unit, onStartFinal: (Int, Int) -> Unit) {
    var final by remember { mutableStateOf<FinalCbt?>(null) }
    var error by remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        try {
            val body = fetchFinalCbt().body()
            // A missing final, whether from a null body or a null field, sets the error, so the
            // spinner does not stay up once the call returns or fails.
            final = body?.final
            if (final == null) error = body?.message?.ifBlank { null } ?: "The Final CBT is not available."
        } catch (e: Exception) {
            error = e.message ?: "The Final CBT is not available."
        }
    }

    ExamListScaffold("Final CBT", onBack) {
        Column(Modifier.fillMaxSize().padding(16.dp)) {
            val exam = final
            when {
                error.isNotBlank() -> Text(error, color = MaterialTheme.colorScheme.error)
                exam == null -> CircularProgressIndicator()
                else -> ExamCard(
                    exam.examName, exam.examType, exam.subjects, exam.totalQuestions, exam.durationMinutes,
                    exam.startDate, exam.endDate, exam.state, exam.isAvailable, "Start Final CBT"
                ) { onStartFinal(exam.finalId, exam.durationMinutes) }
            }
        }
    }
}

// One mock: its name and details, and Start Mock CBT while the server says it is available.
@Composable
internal fun MockSessionCard(session: MockSession, onStart: () -> Unit) = ExamCard(
    session.mockName, session.examType, session.subjects, session.totalQuestions, session.durationMinutes,
    session.startDate, session.endDate, session.state, session.isAvailable, "Start Mock CBT", onStart
)

/**
 * Gives both exam screens the same top bar with a back arrow, and pads the content by the
 * scaffold's insets so it starts below the bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExamListScaffold(title: String, onBack: () -> Unit, content: @Composable () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
                }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding)) { content() }
    }
}

/**
 * Renders one exam with its details and a start button; subjects is a count, shown as "6 Subjects"
 * for 6.
 */
@Composable
private fun ExamCard(
    name: String,
    examType: String,
    subjects: Int,
    totalQuestions: Int,
    durationMinutes: Int,
    startDate: String,
    endDate: String,
    state: String,
    isAvailable: Boolean,
    startLabel: String,
    onStart: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        Column(Modifier.padding(16.dp)) {
            Text(examType, color = Color(0xFF1976D2), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text(name, color = Color(0xFF111111), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text("$subjects Subjects • $totalQuestions Questions • $durationMinutes Minutes", fontSize = 13.sp)
            Text("$startDate – $endDate", color = Color(0xFF6B7280), fontSize = 12.sp)
            Spacer(Modifier.height(12.dp))
            // The button stays disabled while the exam is not available, so onStart cannot run.
            Button(
                onClick = onStart,
                enabled = isAvailable,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF168A57), contentColor = Color.White)
            ) {
                // When the exam is unavailable, the label shows the server's state with its first
                // letter capitalized, for example "closed" as "Closed".
                Text(if (isAvailable) startLabel else state.replaceFirstChar { it.uppercase() }, fontWeight = FontWeight.Bold)
            }
        }
    }
}
