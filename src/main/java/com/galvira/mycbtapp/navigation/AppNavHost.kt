package com.galvira.mycbtapp.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import com.galvira.mycbtapp.screens.WelcomeScreen
import com.galvira.smartlearn.ui.screens.ChapterResultDetailScreen
import com.galvira.smartlearn.ui.screens.ChapterResultsScreen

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
        composable(AppRoutes.LITERATURE) {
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
                navController.getBackStackEntry(AppRoutes.CHAPTER_RESULTS).savedStateHandle.get<Long>("resultId")
            }
            ChapterResultDetailScreen(resultId ?: 0L, onBack = { navController.popBackStack() })
        }
    }
}

/** The {chapterNo} routes' one argument. */
private val chapterArgument = listOf(navArgument("chapterNo") { type = NavType.IntType })

private fun chapterRoute(template: String, chapterNo: Int) = template.replace("{chapterNo}", chapterNo.toString())
