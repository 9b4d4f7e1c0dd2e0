/*
 * Holds an institution's name, state, ownership and website as text.
 */
package com.galvira.mycbtapp.screens

data class Institution(
    val name: String,
    val state: String,
    val ownership: String,
    val website: String
)
