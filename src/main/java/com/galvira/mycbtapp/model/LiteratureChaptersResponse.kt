/*
 * Reply for a chapter list: success flag, message, a separate count field and the chapters, which
 * default to an empty list.
 */
package com.galvira.mycbtapp.model

data class LiteratureChaptersResponse(
    val success: Boolean = false,
    val message: String = "",
    val count: Int = 0,
    val chapters: List<LiteratureChapter> = emptyList()
)
