package com.galvira.mycbtapp.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.compose.rememberNavController
import com.galvira.mycbtapp.screens.InstitutionPortalScreen
import com.galvira.mycbtapp.screens.MyRankingScreen
import com.galvira.mycbtapp.screens.NotificationScreen
import com.galvira.mycbtapp.screens.PerformanceScreen
import com.galvira.mycbtapp.screens.StudyAreaScreen
import com.galvira.mycbtapp.screens.SyncroResultScreen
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
        composable(AppRoutes.PERFORMANCE) {
            PerformanceScreen(onBack = { navController.popBackStack() })
        }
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
