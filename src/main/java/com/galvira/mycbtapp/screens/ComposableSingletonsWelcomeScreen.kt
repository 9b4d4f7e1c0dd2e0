/*
 * Defines three fixed welcome-screen button bodies as composable lambdas with a RowScope receiver,
 * so they can fill a Row-based content slot. Each pairs an icon with bold text, separated by an 8
 * dp spacer. Because they are vals in a singleton object, each lambda is built once and the same
 * instance is passed on every recomposition.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Login
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every icon passes a null contentDescription, which marks it as decorative, so accessibility
 * services read only the neighbouring label. Sizes differ slightly per button: 20 dp/16 sp for
 * account creation, 20 dp/15 sp for login and 19 dp/15 sp for PIN.
 */
internal object ComposableSingletonsWelcomeScreen {
    // Content of the "Create Account" button: label followed by an arrow.
    val createAccountButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "Create Account",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.size(8.dp))
        Icon(
            Icons.Default.ArrowForward,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }

    // Content of the "Student Login" button: login icon followed by the label.
    val studentLoginButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Login,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.size(8.dp))
        Text(
            "Student Login",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }

    // Content of the "Activate With PIN" button: lock icon followed by the label.
    val activateWithPinButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Lock,
            contentDescription = null,
            modifier = Modifier.size(19.dp)
        )
        Spacer(Modifier.size(8.dp))
        Text(
            "Activate With PIN",
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
