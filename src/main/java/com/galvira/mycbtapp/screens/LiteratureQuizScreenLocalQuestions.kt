package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.data.local.LiteratureLocalDatabase
import com.galvira.mycbtapp.model.LiteratureQuestion

/**
 * Returns getQuestions directly, and no thread switch is made here.
 */
private suspend fun loadLocalQuestions(
    database: LiteratureLocalDatabase,
    chapterNo: Int
): List<LiteratureQuestion> {
    return database.getQuestions(chapterNo)
}
