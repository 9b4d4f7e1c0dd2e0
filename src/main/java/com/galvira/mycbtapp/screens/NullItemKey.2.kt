package com.galvira.mycbtapp.screens

/**
 * Maps every item, including null, to null.
 */
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
