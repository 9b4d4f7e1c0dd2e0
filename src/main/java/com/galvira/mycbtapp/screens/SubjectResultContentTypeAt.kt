/*
 * Turns an index into a content type by applying contentType to the subject result at that index.
 */
package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.data.local.ExamSubjectResult

internal class SubjectResultContentTypeAt(
    private val contentType: (ExamSubjectResult) -> Any?,
    private val items: List<ExamSubjectResult>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
