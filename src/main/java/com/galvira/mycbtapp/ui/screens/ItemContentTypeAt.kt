package com.galvira.mycbtapp.ui.screens

// Maps a lazy list index to the content type of the item at that index.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Indexes into the list given here, so indices must match that list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
