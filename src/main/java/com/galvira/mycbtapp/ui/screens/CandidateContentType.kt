package com.galvira.mycbtapp.ui.screens

internal class CandidateContentType(
    private val items: List<UtmeCandidate>
) : (Int) -> Any? {
    /**
     * Always returns null, so every row shares one content type.
     */
    override fun invoke(index: Int): Any? {
        // The item is read but no content type is assigned.
        items[index]
        return null
    }
}
