/*
 * Suspends until the Material 3 drawer finishes animating closed.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
