package com.galvira.mycbtapp.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.compose.rememberNavController
import com.galvira.mycbtapp.screens.MyRankingScreen
import com.galvira.mycbtapp.screens.PerformanceScreen
import com.galvira.mycbtapp.screens.SyncroResultScreen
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
