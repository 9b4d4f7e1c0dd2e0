package com.galvira.mycbtapp.navigation

// Maps a lazy list index to the key of the item at that index.
class MockCbtItemKeyAdapter(private val key: (Any?) -> Any, private val items: List<Any?>): (Int) -> Any {
    /**
     * Throws if the index is outside items.
     */
    override operator fun invoke(index: Int) = key(items[index])
}
