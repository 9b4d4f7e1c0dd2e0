package com.galvira.mycbtapp.navigation

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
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
        composable(AppRoutes.BUY_MATERIALS) {
            val context = LocalContext.current
            val scope = rememberCoroutineScope()
            val student = loggedInStudent(context)
            BuyMaterialsScreen(
                studentName = student.fullName,
                studentEmail = student.email,
                onBack = { navController.popBackStack() },
                onProceedToPayment = { purchase, name, email ->
                    scope.launch {
                        startMaterialPayment(context, student.studentId, name, student.phoneNumber, email, purchase)
                    }
                }
            )
        }
        composable(AppRoutes.RESULT_CHECKER) {
            ResultCheckerScreen(
                onBack = { navController.popBackStack() },
                onBuyPin = { exam ->
                    navController.currentBackStackEntry?.savedStateHandle?.set("examType", exam)
                    navController.navigate(AppRoutes.BUY_RESULT_CHECKER_PIN)
                }
            )
        }
        composable(AppRoutes.BUY_RESULT_CHECKER_PIN) {
            BuyResultCheckerPinScreen(
                examType = navController.previousBackStackEntry?.savedStateHandle?.get<String>("examType").orEmpty(),
                buyer = loggedInStudent(LocalContext.current),
                onBack = { navController.popBackStack() }
            )
        }
        composable(AppRoutes.UTME_PIN_VENDING) {
            UtmePinVendingScreen(
                student = loggedInStudent(LocalContext.current),
                onBack = { navController.popBackStack() },
                onProceedToPayment = { id, amount -> navController.navigate("utme_payment/${Uri.encode(id)}/$amount") }
            )
        }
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

/** The logged-in student as submitLogin saved it in the MyCBTAppPrefs preferences. */
private fun loggedInStudent(context: Context): Student {
    val prefs = context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE)
    fun read(key: String) = prefs.getString(key, "").orEmpty()
    return Student(read("studentId"), read("fullName"), read("phoneNumber"), read("email"), read("gender"), read("stateOfLocation"))
}
