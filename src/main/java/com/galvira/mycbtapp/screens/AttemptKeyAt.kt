/*
 * Maps an index to the key that key computes for the attempt at that index.
 */
package com.galvira.mycbtapp.screens

import com.galvira.mycbtapp.data.local.ExamAttempt

internal class AttemptKeyAt(
    private val key: (ExamAttempt) -> Any,
    private val items: List<ExamAttempt>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
