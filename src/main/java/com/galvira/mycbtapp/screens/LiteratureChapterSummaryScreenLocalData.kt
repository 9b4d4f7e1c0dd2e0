package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.data.local.LiteratureLocalDatabase
import com.galvira.mycbtapp.model.LiteratureChapter

/**
 * Makes two separate database calls. The first value may be null.
 */
private suspend fun loadLocalData(
    database: LiteratureLocalDatabase,
    chapterNo: Int
): Pair<LiteratureChapter?, Int> {
    return Pair(
        first = database.getChapter(chapterNo),
        second = database.getQuestionCount(chapterNo)
    )
}
