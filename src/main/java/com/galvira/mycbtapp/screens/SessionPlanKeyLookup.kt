/*
 * Turns a per-session key function into an index-based lookup over items.
 */
package com.galvira.mycbtapp.screens

internal class SessionPlanKeyLookup(
    private val key: (StudySession) -> Any,
    private val items: List<StudySession>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
