package com.galvira.mycbtapp.screens

/**
 * One question as questions.php sends it. The correct option stays on the server, which scores
 * the submitted letters.
 */
data class JambQuestion(
    val id: String = "",
    val subject: String = "",
    val question: String = "",
    val optionA: String = "",
    val optionB: String = "",
    val optionC: String = "",
    val optionD: String = ""
)
