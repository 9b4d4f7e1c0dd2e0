/*
 * Turns a per-subject content-type function into an index-based lookup over items.
 */
package com.galvira.mycbtapp.screens

internal class SessionTopicsTypeLookup(
    private val contentType: (SessionSubject) -> Any?,
    private val items: List<SessionSubject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
