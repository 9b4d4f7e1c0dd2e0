/*
 * Holds one chapter's study notes (summary, characters, key events, themes, lessons and status) as
 * strings with defaults.
 */
package com.galvira.mycbtapp.model

data class LiteratureChapter(
    val chapterNo: Int = 0,
    val title: String = "",
    val summary: String = "",
    val characters: String = "",
    val keyEvents: String = "",
    val themes: String = "",
    val lessons: String = "",
    val status: String = ""
)
