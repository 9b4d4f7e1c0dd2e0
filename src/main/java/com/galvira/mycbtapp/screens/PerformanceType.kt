/*
 * Lists three performance categories: session, mock and final.
 */
package com.galvira.mycbtapp.screens

internal enum class PerformanceType {
    SESSION,
    MOCK,
    FINAL
}
