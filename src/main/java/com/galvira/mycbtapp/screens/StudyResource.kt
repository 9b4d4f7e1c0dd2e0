/*
 * Holds a study resource's title, its description and its url.
 */
package com.galvira.mycbtapp.screens

data class StudyResource(val title: String, val description: String, val url: String)
