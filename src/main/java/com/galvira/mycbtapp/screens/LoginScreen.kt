package com.galvira.mycbtapp.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** A refused login's message: the server's own, as for every other non-2xx answer. */
internal fun extractLoginError(rawErrorBody: String?, httpCode: Int): String =
    extractServerError(rawErrorBody, httpCode)

@Composable
fun LoginScreen(onBack: () -> Unit, onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    val phoneNumber = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF102A43))
            .padding(24.dp)
    ) {
        Row(
            modifier = Modifier.clickable(onClick = onBack),
            verticalAlignment = Alignment.CenterVertically,
            content = ComposableSingletonsLoginScreen.backButtonContent
        )
        Spacer(Modifier.height(40.dp))
        Text("Student Login", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text("Enter the phone number you registered with.", color = Color(0xFF829AB1), fontSize = 14.sp)
        Spacer(Modifier.height(24.dp))
        Text("Phone Number", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(6.dp))
        OutlinedTextField(
            value = phoneNumber.value,
            onValueChange = { phoneNumber.value = it },
            placeholder = ComposableSingletonsLoginScreen.phoneNumberPlaceholder,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = Color.White,
                unfocusedBorderColor = Color(0xFF829AB1)
            ),
            modifier = Modifier.fillMaxWidth()
        )
        if (errorMessage.value.isNotEmpty()) {
            Spacer(Modifier.height(12.dp))
            Text(errorMessage.value, color = Color(0xFFFF8A80), fontSize = 14.sp)
        }
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = {
                scope.launch { submitLogin(context, onLoginSuccess, isLoading, errorMessage, phoneNumber) }
            },
            enabled = !isLoading.value,
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0B633D)),
            modifier = Modifier.fillMaxWidth()
        ) {
            if (isLoading.value) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = Color.White)
            } else {
                Text("Login", fontWeight = FontWeight.Bold)
            }
        }
    }
}
