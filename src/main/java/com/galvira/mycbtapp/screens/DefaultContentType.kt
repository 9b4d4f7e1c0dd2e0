/*
 * A content-type function that returns null for any item, so every item gets the same type.
 */
package com.galvira.mycbtapp.screens

internal object DefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
