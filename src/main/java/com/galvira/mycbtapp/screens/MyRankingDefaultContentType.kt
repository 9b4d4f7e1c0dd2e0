package com.galvira.mycbtapp.screens

// Default content type: no type for any item
fun MyRankingDefaultContentType(): (Any?) -> Any? {
    // Ignores the item, so every row gets the same null type.
    return { null }
}
