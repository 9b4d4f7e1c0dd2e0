package com.galvira.mycbtapp.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.galvira.mycbtapp.screens.ActivatePinScreen
import com.galvira.mycbtapp.screens.CreateAccountScreen
import com.galvira.mycbtapp.screens.DashboardScreen
import com.galvira.mycbtapp.screens.JambCombinationScreen
import com.galvira.mycbtapp.screens.LoginScreen
import com.galvira.mycbtapp.screens.InstitutionPortalScreen
import com.galvira.mycbtapp.screens.NotificationScreen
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
        composable(AppRoutes.CREATE_ACCOUNT) {
            CreateAccountScreen(
                onBack = { navController.popBackStack() },
                onAccountCreated = { navController.navigate(AppRoutes.LOGIN) { popUpTo(AppRoutes.WELCOME) } }
            )
        }
        composable(AppRoutes.LOGIN) {
            LoginScreen(
                onBack = { navController.popBackStack() },
                onLoginSuccess = { navController.navigate(AppRoutes.DASHBOARD) { popUpTo(AppRoutes.WELCOME) } }
            )
        }
        composable(AppRoutes.ACTIVATE_PIN) {
            ActivatePinScreen(onBack = { navController.popBackStack() })
        }
        composable(AppRoutes.DASHBOARD) {
            DashboardScreen(onOpen = { navController.navigate(it) })
        }
        composable(AppRoutes.JAMB_COMBINATION) {
            JambCombinationScreen(onBack = { navController.popBackStack() })
        }
        composable(AppRoutes.NOTIFICATIONS) { NotificationScreen(onBack = { navController.popBackStack() }) }
        composable(AppRoutes.USEFUL_APPS) { UsefulAppsScreen(onBack = { navController.popBackStack() }) }
        composable(AppRoutes.STUDY_AREA) { StudyAreaScreen(onBack = { navController.popBackStack() }) }
        composable(AppRoutes.INSTITUTION_PORTAL) { InstitutionPortalScreen(onBack = { navController.popBackStack() }) }
    }
}
