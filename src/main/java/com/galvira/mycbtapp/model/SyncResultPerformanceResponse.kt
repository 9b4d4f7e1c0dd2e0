/*
 * Built without arguments, it reads as failure, empty message, alreadyExists false.
 */
package com.galvira.mycbtapp.model

data class SyncResultPerformanceResponse(
    val success   : Boolean = false,
    val message   : String  = "",
    val alreadyExists : Boolean = false
)
