/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.galvira.mycbtapp.screens

internal object SessionPlanNullType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
