package com.galvira.mycbtapp.ui.screens

// Default content type for lazy list items: always null.
object NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(value: Any?): Nothing? = null
}
