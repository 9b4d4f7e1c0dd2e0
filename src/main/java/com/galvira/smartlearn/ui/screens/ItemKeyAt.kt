package com.galvira.smartlearn.ui.screens

// Maps a lazy list index to the key of the item at that index.
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * The index must lie within items, and the key must be non-null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
