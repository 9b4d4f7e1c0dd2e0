/*
 * Turns a per-session content-type function into an index-based lookup over items.
 */
package com.galvira.mycbtapp.screens

internal class SessionPlanTypeLookup(
    private val contentType: (StudySession) -> Any?,
    private val items: List<StudySession>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
