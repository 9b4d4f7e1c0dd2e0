package com.galvira.mycbtapp.navigation

// Maps a lazy list index to the content type of the item at that index.
class PostUtmeContentTypeAdapter(private val contentType: (Any?) -> Any?, private val items: List<Any?>): (Int) -> Any? {
    /**
     * Throws if the index is outside items.
     */
    override operator fun invoke(index: Int) = contentType(items[index])
}
