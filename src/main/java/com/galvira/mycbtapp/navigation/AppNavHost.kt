package com.galvira.mycbtapp.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.galvira.mycbtapp.screens.InstitutionPortalScreen
import com.galvira.mycbtapp.screens.NotificationScreen
import com.galvira.mycbtapp.screens.ResultScreen
import com.galvira.mycbtapp.screens.SessionPlanScreen
import com.galvira.mycbtapp.screens.SessionScreen
import com.galvira.mycbtapp.screens.SessionTopicsScreen
import com.galvira.mycbtapp.screens.StudyAreaScreen
import com.galvira.mycbtapp.screens.UsefulAppsScreen
import com.galvira.mycbtapp.screens.WelcomeScreen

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
        composable(AppRoutes.NOTIFICATIONS) { NotificationScreen(onBack = { navController.popBackStack() }) }
        composable(AppRoutes.USEFUL_APPS) { UsefulAppsScreen(onBack = { navController.popBackStack() }) }
        composable(AppRoutes.STUDY_AREA) { StudyAreaScreen(onBack = { navController.popBackStack() }) }
        composable(AppRoutes.INSTITUTION_PORTAL) { InstitutionPortalScreen(onBack = { navController.popBackStack() }) }
        composable(AppRoutes.SESSIONS) {
            SessionScreen(
                registeredSubjects = jambSubjects(LocalContext.current),
                onBack = { navController.popBackStack() },
                onStartExam = { session, minutes, subjects -> navController.navigate(cbtRoute(subjects, session, minutes)) }
            )
        }
        composable(AppRoutes.SESSION_PLAN) {
            SessionPlanScreen(
                onBack = { navController.popBackStack() },
                onSessionClick = { navController.navigate("session_topics/${it.sessionNumber}") }
            )
        }
        composable(AppRoutes.SESSION_TOPICS, listOf(navArgument("sessionNumber") { type = NavType.IntType })) { entry ->
            val sessionNumber = entry.arguments!!.getInt("sessionNumber")
            val subjects = jambSubjects(LocalContext.current)
            SessionTopicsScreen(
                sessionNumber = sessionNumber,
                onBack = { navController.popBackStack() },
                onStartCbt = { navController.navigate(cbtRoute(subjects, sessionNumber)) }
            )
        }
        composable(CBT_ROUTE, cbtArguments) { entry ->
            CbtRoute(
                entry.arguments!!,
                onBack = { navController.popBackStack() },
                onSubmit = { navController.navigate(AppRoutes.RESULT) { popUpTo(CBT_ROUTE) { inclusive = true } } }
            )
        }
        composable(AppRoutes.MOCK_CBT) {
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
    }
}
