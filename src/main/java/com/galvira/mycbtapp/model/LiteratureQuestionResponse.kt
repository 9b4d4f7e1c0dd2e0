/*
 * Wraps one optional question together with a success flag and message.
 */
package com.galvira.mycbtapp.model

data class LiteratureQuestionResponse(
    val success: Boolean = false,
    val message: String = "",
    val question: LiteratureQuestion? = null
)
