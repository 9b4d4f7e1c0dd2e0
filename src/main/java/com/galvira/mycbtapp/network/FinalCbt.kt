/*
 * Describes one final CBT exam's counts, duration, date window and status fields; the defaults
 * give a locked, unavailable four-subject exam.
 */
package com.galvira.mycbtapp.network

data class FinalCbt(

    val finalId: Int = 1,

    val examType: String = "FINAL",

    val examName: String = "Final CBT",

    val subjects: Int = 4,

    val totalQuestions: Int = 180,

    val durationMinutes: Int = 120,

    val startDate: String = "",

    val endDate: String = "",

    val status: String = "",

    val state: String = "locked",

    val isAvailable: Boolean = false

)
