/*
 * Turns a per-subject key function into an index-based lookup over items.
 */
package com.galvira.mycbtapp.screens

internal class SessionTopicsKeyLookup(
    private val key: (SessionSubject) -> Any,
    private val items: List<SessionSubject>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
