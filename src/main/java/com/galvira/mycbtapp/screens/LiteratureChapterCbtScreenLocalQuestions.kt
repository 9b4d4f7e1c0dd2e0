package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.data.local.LiteratureLocalDatabase
import com.galvira.mycbtapp.model.LiteratureQuestion

/**
 * Runs on the caller's dispatcher, because this function never switches threads itself.
 */
private suspend fun loadLocalQuestions(
    database: LiteratureLocalDatabase,
    chapterNo: Int
): List<LiteratureQuestion> {
    return database.getQuestions(chapterNo)
}
