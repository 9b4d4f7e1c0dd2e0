/*
 * Maps an index to what contentType returns for the attempt at that position in items.
 */
package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.data.local.ExamAttempt

internal class AttemptContentTypeAt(
    private val contentType: (ExamAttempt) -> Any?,
    private val items: List<ExamAttempt>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
