/*
 * Turns an (index, candidate) key function into an index-only lookup by reading the candidate from
 * items.
 */
package com.galvira.mycbtapp.ui.screens

internal class CandidateKey(
    private val key: (Int, UtmeCandidate) -> Any,
    private val items: List<UtmeCandidate>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
