/*
 * Value record holding an app's name, description and URL as strings.
 */
package com.galvira.mycbtapp.screens

data class UsefulApp(
    val name: String,
    val description: String,
    val url: String
)
