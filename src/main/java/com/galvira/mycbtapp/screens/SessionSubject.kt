/*
 * Holds a subject's name, its code and its list of topic strings.
 */
package com.galvira.mycbtapp.screens

data class SessionSubject(
    val subjectName: String,
    val subjectCode: String,
    val topics: List<String>
)
