package com.galvira.mycbtapp.screens

/**
 * Maps an index to its item's key; index must be within items.
 */
private class ItemKeyAdapter(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
