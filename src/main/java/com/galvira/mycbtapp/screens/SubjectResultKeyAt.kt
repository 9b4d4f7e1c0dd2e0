/*
 * Turns an index into a key by applying key to the subject result stored at that index.
 */
package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.data.local.ExamSubjectResult

internal class SubjectResultKeyAt(
    private val key: (ExamSubjectResult) -> Any,
    private val items: List<ExamSubjectResult>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
