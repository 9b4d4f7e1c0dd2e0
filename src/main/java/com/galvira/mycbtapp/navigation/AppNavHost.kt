package com.galvira.mycbtapp.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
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
    }
}
