/*
 * Holds the route names used for in-app navigation as compile-time string constants in one object.
 * Most are fixed names. SESSION_TOPICS, the four literature routes, UTME_PAYMENT and SYNCRO_RESULT
 * are templates, and their brace segments are filled with argument values when navigating. Only
 * SYNCRO_RESULT has a builder here.
 */
package com.galvira.mycbtapp.navigation

import android.net.Uri

object AppRoutes {
    const val WELCOME = "welcome"

    const val CREATE_ACCOUNT = "create_account"

    const val LOGIN = "login"

    const val DASHBOARD = "dashboard"

    const val CBT = "cbt"
    const val MOCK_CBT = "mock_cbt"

    const val FINAL_CBT = "final_cbt"
    const val USEFUL_APPS = "useful_apps"
    const val NOTIFICATIONS = "notifications"
    const val MY_RANKING = "my_ranking"
    const val PERFORMANCE = "performance"

    const val SESSIONS = "sessions"

    const val SESSION_PLAN = "session_plan"

    const val SESSION_TOPICS = "session_topics/{sessionNumber}"

    const val STUDY_AREA = "study_area"

    const val LITERATURE = "literature"

    const val JAMB_COMBINATION = "jamb_combination"

    const val CHAPTER_RESULTS = "chapter_results"

    const val CHAPTER_RESULT_DETAIL = "chapter_result_detail"

    const val LITERATURE_SUMMARY = "literature_summary/{chapterNo}"

    const val LITERATURE_CBT = "literature_cbt/{chapterNo}"

    const val LITERATURE_QUIZ = "literature_quiz/{chapterNo}"
    const val LITERATURE_QUESTIONS = "literature_questions/{chapterNo}"

    const val RESULT = "result"

    const val RESULT_CHECKER = "result_checker"
    const val BUY_RESULT_CHECKER_PIN = "buy_result_checker_pin"
    const val BUY_MATERIALS = "buy_materials"

    const val UTME_PIN_VENDING = "utme_pin_vending"

    /**
     * Carries two path arguments in a fixed order, transaction id then amount, so a caller
     * building the concrete route must fill both segments in that order.
     */
    const val UTME_PAYMENT = "utme_payment/{transactionId}/{amount}"

    const val SYNCRO_RESULT = "syncro_result/{studentId}"

    const val INSTITUTION_PORTAL = "institution_portal"

    const val ACTIVATE_PIN = "activate_pin"
    const val LITERATURE_DOWNLOAD = "literature_download"

    /**
     * Fills the SYNCRO_RESULT template with a percent-encoded id, so "a/b c" becomes
     * "syncro_result/a%2Fb%20c" and stays one path segment instead of splitting the route.
     */
    fun syncroResult(studentId: String): String =
        "syncro_result/${Uri.encode(studentId)}"
}
