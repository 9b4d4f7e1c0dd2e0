/*
 * Reply for a single chapter, with a success flag, a message and a chapter that may be null.
 */
package com.galvira.mycbtapp.model

data class LiteratureChapterResponse(
    val success: Boolean = false,
    val message: String = "",
    val chapter: LiteratureChapter? = null
)
