/*
 * Holds two reusable composable lambdas for the login screen, kept as object-level values so every
 * use shares one lambda instance.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the login screen.
object ComposableSingletonsLoginScreen {

    /**
     * The RowScope receiver fits a Button or Row content slot, so the row lays out the 21 dp
     * arrow, the 5 dp spacer and the label side by side.
     */
    internal val backButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(imageVector = Icons.Default.ArrowBack, contentDescription = "Back",
                modifier = Modifier.size(21.dp), tint = Color.White)

            Spacer(modifier = Modifier.size(5.dp))

            Text(text = "Back", color = Color.White, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold)
        }

    /**
     * Has no receiver scope, which matches a plain placeholder slot; it shows example input in
     * muted grey at 13 sp.
     */
    internal val phoneNumberPlaceholder: @Composable () -> Unit =
        {
            Text(text = "08012345678", color = Color(0xFF829AB1), fontSize = 13.sp)
        }
}
