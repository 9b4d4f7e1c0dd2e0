package com.galvira.mycbtapp.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun WelcomeScreen(
    onCreateAccount: () -> Unit,
    onLogin: () -> Unit,
    onActivatePin: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF6F8FA))
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("MyCBTApp", fontSize = 28.sp, fontWeight = FontWeight.Bold, color = Color(0xFF0B633D))
        Spacer(Modifier.height(32.dp))
        Button(onClick = onCreateAccount, modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsWelcomeScreen.createAccountButtonContent)
        Spacer(Modifier.height(12.dp))
        Button(onClick = onLogin, modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsWelcomeScreen.studentLoginButtonContent)
        Spacer(Modifier.height(12.dp))
        OutlinedButton(onClick = onActivatePin, modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsWelcomeScreen.activateWithPinButtonContent)
    }
}
