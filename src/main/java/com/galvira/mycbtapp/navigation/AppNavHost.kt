/*
 * Builds the app's navigation graph: each route constant is bound to a screen, and the callbacks
 * those screens raise become navigate or popBackStack calls on one NavHostController. Values cross
 * between screens in three ways. Some travel as route path or query arguments, as for the
 * {chapterNo} routes, session topics, UTME payment, the synced result and the CBT route. Others
 * are savedStateHandle entries written on the current entry just before navigating, such as the
 * result checker's exam type and the chapter result id. The third is the logged-in student, read
 * from the MyCBTAppPrefs preferences. Login and account creation trim the back stack to WELCOME,
 * and submitting a CBT removes the exam from it.
 */
package com.galvira.mycbtapp.navigation

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.galvira.mycbtapp.screens.ApprovedLiteratureScreen
import com.galvira.mycbtapp.screens.LiteratureChapterCbtScreen
import com.galvira.mycbtapp.screens.LiteratureChapterQuestionsScreen
import com.galvira.mycbtapp.screens.LiteratureChapterSummaryScreen
import com.galvira.mycbtapp.screens.LiteratureDownloadScreen
import com.galvira.mycbtapp.screens.LiteratureQuizScreen
import com.galvira.smartlearn.ui.screens.ChapterResultDetailScreen
import com.galvira.smartlearn.ui.screens.ChapterResultsScreen
import com.galvira.mycbtapp.model.Student
import com.galvira.mycbtapp.screens.ActivatePinScreen
import com.galvira.mycbtapp.screens.BuyMaterialsScreen
import com.galvira.mycbtapp.screens.CreateAccountScreen
import com.galvira.mycbtapp.screens.DashboardScreen
import com.galvira.mycbtapp.screens.JambCombinationScreen
import com.galvira.mycbtapp.screens.LoginScreen
import com.galvira.mycbtapp.screens.InstitutionPortalScreen
import com.galvira.mycbtapp.screens.MyRankingScreen
import com.galvira.mycbtapp.screens.NotificationScreen
import com.galvira.mycbtapp.screens.PerformanceScreen
import com.galvira.mycbtapp.screens.ResultScreen
import com.galvira.mycbtapp.screens.SessionPlanScreen
import com.galvira.mycbtapp.screens.SessionScreen
import com.galvira.mycbtapp.screens.SessionTopicsScreen
import com.galvira.mycbtapp.screens.StudyAreaScreen
import com.galvira.mycbtapp.screens.SyncroResultScreen
import com.galvira.mycbtapp.screens.UsefulAppsScreen
import com.galvira.mycbtapp.screens.WelcomeScreen
import com.galvira.mycbtapp.ui.screens.BuyResultCheckerPinScreen
import com.galvira.mycbtapp.ui.screens.ResultCheckerScreen
import com.galvira.mycbtapp.ui.screens.UtmePaymentScreen
import com.galvira.mycbtapp.ui.screens.UtmePinVendingScreen
import kotlinx.coroutines.launch

/**
 * The app's one NavHost: every route of AppRoutes, starting at WELCOME.
 */
@Composable
fun AppNavHost(navController: NavHostController = rememberNavController()) {
    NavHost(navController = navController, startDestination = AppRoutes.WELCOME) {
        composable(AppRoutes.WELCOME) {
            WelcomeScreen(
                onCreateAccount = { navController.navigate(AppRoutes.CREATE_ACCOUNT) },
                onLogin = { navController.navigate(AppRoutes.LOGIN) },
                onActivatePin = { navController.navigate(AppRoutes.ACTIVATE_PIN) }
            )
        }
        composable(AppRoutes.CREATE_ACCOUNT) {
            // popUpTo(WELCOME) pops CREATE_ACCOUNT before LOGIN is pushed: the stack WELCOME,
            // CREATE_ACCOUNT becomes WELCOME, LOGIN, so Back from the login form returns to the
            // welcome screen, not to the finished form.
            CreateAccountScreen(
                onBack = { navController.popBackStack() },
                onAccountCreated = { navController.navigate(AppRoutes.LOGIN) { popUpTo(AppRoutes.WELCOME) } }
            )
        }
        composable(AppRoutes.LOGIN) {
            // On success everything above WELCOME is popped before DASHBOARD is pushed, so
            // WELCOME, LOGIN becomes WELCOME, DASHBOARD and Back from the dashboard reaches the
            // welcome screen.
            LoginScreen(
                onBack = { navController.popBackStack() },
                onLoginSuccess = { navController.navigate(AppRoutes.DASHBOARD) { popUpTo(AppRoutes.WELCOME) } }
            )
        }
        composable(AppRoutes.ACTIVATE_PIN) {
            ActivatePinScreen(onBack = { navController.popBackStack() })
        }
        composable(AppRoutes.DASHBOARD) {
            // The dashboard hands over a route string that is navigated to unchanged; it must
            // match a destination in this graph, as Navigation throws IllegalArgumentException for
            // an unknown route.
            DashboardScreen(onOpen = { navController.navigate(it) })
        }
        composable(AppRoutes.JAMB_COMBINATION) {
            JambCombinationScreen(onBack = { navController.popBackStack() })
        }
        composable(AppRoutes.NOTIFICATIONS) { NotificationScreen(onBack = { navController.popBackStack() }) }
        composable(AppRoutes.USEFUL_APPS) { UsefulAppsScreen(onBack = { navController.popBackStack() }) }
        composable(AppRoutes.STUDY_AREA) { StudyAreaScreen(onBack = { navController.popBackStack() }) }
        composable(AppRoutes.INSTITUTION_PORTAL) { InstitutionPortalScreen(onBack = { navController.popBackStack() }) }
        composable(AppRoutes.BUY_MATERIALS) {
            val context = LocalContext.current
            // This scope belongs to the destination's composition, so leaving the screen cancels a
            // payment start that has not finished.
            val scope = rememberCoroutineScope()
            // Read again on every recomposition, not remembered; keys never saved come back as
            // empty strings.
            val student = loggedInStudent(context)
            BuyMaterialsScreen(
                studentName = student.fullName,
                studentEmail = student.email,
                onBack = { navController.popBackStack() },
                onProceedToPayment = { purchase, name, email ->
                    scope.launch {
                        // The name and email are the ones from the screen, while the student id
                        // and phone number come from the stored login.
                        startMaterialPayment(context, student.studentId, name, student.phoneNumber, email, purchase)
                    }
                }
            )
        }
        composable(AppRoutes.RESULT_CHECKER) {
            // The exam type is stored on the result checker's own back stack entry before
            // navigating, so the next screen can read it there as its previous entry.
            ResultCheckerScreen(
                onBack = { navController.popBackStack() },
                onBuyPin = { exam ->
                    navController.currentBackStackEntry?.savedStateHandle?.set("examType", exam)
                    navController.navigate(AppRoutes.BUY_RESULT_CHECKER_PIN)
                }
            )
        }
        composable(AppRoutes.BUY_RESULT_CHECKER_PIN) {
            // Reads the value left by RESULT_CHECKER; reaching this route another way, or losing
            // that entry's state, gives an empty exam type.
            BuyResultCheckerPinScreen(
                examType = navController.previousBackStackEntry?.savedStateHandle?.get<String>("examType").orEmpty(),
                buyer = loggedInStudent(LocalContext.current),
                onBack = { navController.popBackStack() }
            )
        }
        composable(AppRoutes.UTME_PIN_VENDING) {
            // Uri.encode keeps a transaction id containing '/' or spaces inside one path segment:
            // id "A/1" becomes "utme_payment/A%2F1/" followed by the amount.
            UtmePinVendingScreen(
                student = loggedInStudent(LocalContext.current),
                onBack = { navController.popBackStack() },
                onProceedToPayment = { id, amount -> navController.navigate("utme_payment/${Uri.encode(id)}/$amount") }
            )
        }
        // Neither argument is given a type, so both are read as strings; the amount "2500" parses
        // to 2500.0, while a value that is not a number falls back to 0.0.
        composable(
            AppRoutes.UTME_PAYMENT,
            arguments = listOf(navArgument("transactionId") {}, navArgument("amount") {})
        ) { entry ->
            UtmePaymentScreen(
                transactionId = entry.arguments?.getString("transactionId").orEmpty(),
                amount = entry.arguments?.getString("amount")?.toDoubleOrNull() ?: 0.0,
                onBack = { navController.popBackStack() }
            )
        }
        composable(AppRoutes.SESSIONS) {
            // Subjects come from the stored JAMB combination; an empty list leads CbtRoute to the
            // CbtScreen call without subjects.
            SessionScreen(
                registeredSubjects = jambSubjects(LocalContext.current),
                onBack = { navController.popBackStack() },
                onStartExam = { session, minutes, subjects -> navController.navigate(cbtRoute(subjects, session, minutes)) }
            )
        }
        composable(AppRoutes.SESSION_PLAN) {
            // The session number becomes a path segment, which SESSION_TOPICS parses back as an
            // Int.
            SessionPlanScreen(
                onBack = { navController.popBackStack() },
                onSessionClick = { navController.navigate("session_topics/${it.sessionNumber}") }
            )
        }
        // The IntType argument rejects a non-numeric segment, and the !! below assumes Navigation
        // always supplies the bundle.
        composable(AppRoutes.SESSION_TOPICS, listOf(navArgument("sessionNumber") { type = NavType.IntType })) { entry ->
            val sessionNumber = entry.arguments!!.getInt("sessionNumber")
            val subjects = jambSubjects(LocalContext.current)
            // Starting from the topics uses cbtRoute's defaults of 120 minutes and mockId and
            // finalId of 0, so the exam runs as a session exam.
            SessionTopicsScreen(
                sessionNumber = sessionNumber,
                onBack = { navController.popBackStack() },
                onStartCbt = { navController.navigate(cbtRoute(subjects, sessionNumber)) }
            )
        }
        // On submit, popUpTo(CBT_ROUTE) with inclusive pops the exam too: SESSIONS, CBT becomes
        // SESSIONS, RESULT, so Back from the result skips the finished exam.
        composable(CBT_ROUTE, cbtArguments) { entry ->
            CbtRoute(
                entry.arguments!!,
                onBack = { navController.popBackStack() },
                onSubmit = { navController.navigate(AppRoutes.RESULT) { popUpTo(CBT_ROUTE) { inclusive = true } } }
            )
        }
        composable(AppRoutes.MOCK_CBT) {
            // A mock keeps sessionNumber 1 and is told apart by its non-zero mockId; FINAL_CBT
            // below does the same with finalId.
            val subjects = jambSubjects(LocalContext.current)
            MockCbtScreen(
                onBack = { navController.popBackStack() },
                onStartMock = { mockId, minutes -> navController.navigate(cbtRoute(subjects, durationMinutes = minutes, mockId = mockId)) }
            )
        }
        composable(AppRoutes.FINAL_CBT) {
            val subjects = jambSubjects(LocalContext.current)
            FinalCbtScreen(
                onBack = { navController.popBackStack() },
                onStartFinal = { finalId, minutes -> navController.navigate(cbtRoute(subjects, durationMinutes = minutes, finalId = finalId)) }
            )
        }
        composable(AppRoutes.RESULT) {
            ResultScreen(onBack = { navController.popBackStack() })
        }
        composable(AppRoutes.LITERATURE) {
            // Chapter screens get their number through the {chapterNo} placeholder filled in by
            // chapterRoute.
            ApprovedLiteratureScreen(
                onBack = { navController.popBackStack() },
                onDownload = { navController.navigate(AppRoutes.LITERATURE_DOWNLOAD) },
                onChapterResults = { navController.navigate(AppRoutes.CHAPTER_RESULTS) },
                onChapterSummary = { navController.navigate(chapterRoute(AppRoutes.LITERATURE_SUMMARY, it)) },
                onChapterCbt = { navController.navigate(chapterRoute(AppRoutes.LITERATURE_CBT, it)) }
            )
        }
        composable(AppRoutes.LITERATURE_DOWNLOAD) {
            LiteratureDownloadScreen(onBack = { navController.popBackStack() })
        }
        // The ?: 0 applies only when the bundle is absent; Bundle.getInt itself returns 0 for a
        // missing key.
        composable(AppRoutes.LITERATURE_SUMMARY, chapterArgument) { entry ->
            val chapterNo = entry.arguments?.getInt("chapterNo") ?: 0
            LiteratureChapterSummaryScreen(
                chapterNo,
                onBack = { navController.popBackStack() },
                onStartQuestions = { navController.navigate(chapterRoute(AppRoutes.LITERATURE_QUESTIONS, chapterNo)) },
                onQuickQuiz = { navController.navigate(chapterRoute(AppRoutes.LITERATURE_QUIZ, chapterNo)) }
            )
        }
        composable(AppRoutes.LITERATURE_QUESTIONS, chapterArgument) { entry ->
            val chapterNo = entry.arguments?.getInt("chapterNo") ?: 0
            LiteratureChapterQuestionsScreen(
                chapterNo,
                onBack = { navController.popBackStack() },
                onTakeChapterCbt = { navController.navigate(chapterRoute(AppRoutes.LITERATURE_CBT, chapterNo)) }
            )
        }
        // onExit pops back to LITERATURE but keeps it, dropping the quiz and any chapter screens
        // above it in one step.
        composable(AppRoutes.LITERATURE_QUIZ, chapterArgument) { entry ->
            LiteratureQuizScreen(
                entry.arguments?.getInt("chapterNo") ?: 0,
                onBack = { navController.popBackStack() },
                onExit = { navController.popBackStack(AppRoutes.LITERATURE, inclusive = false) }
            )
        }
        composable(AppRoutes.LITERATURE_CBT, chapterArgument) { entry ->
            LiteratureChapterCbtScreen(entry.arguments?.getInt("chapterNo") ?: 0, onBack = { navController.popBackStack() })
        }
        composable(AppRoutes.CHAPTER_RESULTS) {
            // The tapped result's id is stored on this entry before navigating, where
            // CHAPTER_RESULT_DETAIL looks it up by route.
            ChapterResultsScreen(
                onBack = { navController.popBackStack() },
                onResultClick = {
                    navController.currentBackStackEntry?.savedStateHandle?.set("resultId", it.id)
                    navController.navigate(AppRoutes.CHAPTER_RESULT_DETAIL)
                }
            )
        }
        composable(AppRoutes.CHAPTER_RESULT_DETAIL) {
            // The route has no argument: the tapped result's id waits in the results entry's state.
            val resultId = remember {
                // getBackStackEntry throws IllegalArgumentException if CHAPTER_RESULTS is not on
                // the stack; remember makes the lookup happen once for this entry, and a missing
                // id becomes 0 below.
                navController.getBackStackEntry(AppRoutes.CHAPTER_RESULTS).savedStateHandle.get<Long>("resultId")
            }
            ChapterResultDetailScreen(resultId ?: 0L, onBack = { navController.popBackStack() })
        }
        composable(AppRoutes.PERFORMANCE) {
            PerformanceScreen(onBack = { navController.popBackStack() })
        }
        // The student id arrives as a typed string argument; an absent one gives an empty string.
        composable(
            AppRoutes.SYNCRO_RESULT,
            arguments = listOf(navArgument("studentId") { type = NavType.StringType })
        ) { entry ->
            SyncroResultScreen(
                studentId = entry.arguments?.getString("studentId") ?: "",
                onBack = { navController.popBackStack() }
            )
        }
        composable(AppRoutes.MY_RANKING) {
            MyRankingScreen(onBack = { navController.popBackStack() })
        }
    }
}

/** The logged-in student as submitLogin saved it in the MyCBTAppPrefs preferences. */
private fun loggedInStudent(context: Context): Student {
    // jambSubjects and CbtRoute read the same preferences file, so the key names here must match
    // those the login writes.
    val prefs = context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE)
    fun read(key: String) = prefs.getString(key, "").orEmpty()
    // The arguments are positional and must follow the order of Student's constructor.
    return Student(read("studentId"), read("fullName"), read("phoneNumber"), read("email"), read("gender"), read("stateOfLocation"))
}

/** The {chapterNo} routes' one argument. */
private val chapterArgument = listOf(navArgument("chapterNo") { type = NavType.IntType })

/**
 * Replaces every {chapterNo} in the template: "x/{chapterNo}" with chapter 3 becomes "x/3".
 */
private fun chapterRoute(template: String, chapterNo: Int) = template.replace("{chapterNo}", chapterNo.toString())
