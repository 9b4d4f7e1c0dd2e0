/*
 * Wraps a final CBT lookup result; the exam defaults to null.
 */
package com.galvira.mycbtapp.network

data class FinalCbtResponse(

    val success: Boolean = false,

    val message: String = "",

    val final: FinalCbt? = null

)
