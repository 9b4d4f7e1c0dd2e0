package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.data.local.LiteratureLocalDatabase
import com.galvira.mycbtapp.model.LiteratureQuestion

/**
 * Returns getQuestions directly on the caller's dispatcher, with no thread switch.
 */
private suspend fun loadLocalQuestions(
    database: LiteratureLocalDatabase,
    chapterNo: Int
): List<LiteratureQuestion> {
    return database.getQuestions(chapterNo)
}
