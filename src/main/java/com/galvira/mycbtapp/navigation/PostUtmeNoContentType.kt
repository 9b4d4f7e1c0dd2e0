package com.galvira.mycbtapp.navigation

// Default content type for lazy list items: every item has none.
object PostUtmeNoContentType : (Any?) -> Any? {
    /**
     * Returning null means all items share one content type.
     */
    override fun invoke(p1: Any?) = null
}
