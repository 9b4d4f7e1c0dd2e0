package com.galvira.mycbtapp.screens

// Default content type for attempt items: every item shares the same (null) type.
internal object DefaultAttemptContentType : (Any?) -> Any? {
    /**
     * The argument is ignored, so every item, even null, maps to null.
     */
    override fun invoke(item: Any?): Any? = null
}
