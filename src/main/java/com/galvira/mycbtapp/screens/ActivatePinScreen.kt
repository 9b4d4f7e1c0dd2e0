/*
 * Shows a phone number and PIN form and reports whether the server activated this device. Pressing
 * Activate sets isLoading, clears the previous answer and launches activatePin in the screen's
 * coroutine scope. activatePin reads the stored studentId and this device's id, posts them with
 * the PIN, and turns every outcome into an ActivatePinResponse, so the screen only has to show its
 * message. The button stays disabled until the answer arrives, and the answer then appears in a
 * card.
 */
package com.galvira.mycbtapp.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.galvira.mycbtapp.network.ActivatePinRequest
import com.galvira.mycbtapp.network.ActivatePinResponse
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.security.DeviceManager
import kotlinx.coroutines.launch

/**
 * Sends the PIN with this device's id and the stored studentId. The server alone decides the
 * activation: a refusal, an error answer or a failed call all come back unsuccessful, with a message.
 */
private suspend fun activatePin(context: Context, phoneNumber: String, pin: String): ActivatePinResponse = try {
    // When no studentId has been saved, the request is still sent, with an empty studentId, and
    // the server decides what that means.
    val studentId = context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE)
        .getString("studentId", "") ?: ""
    // The PIN is sent as typed, after trimming. Nothing is checked locally, so an empty phone
    // number or PIN still reaches the server.
    val response = ApiClient.apiService.activatePin(
        ActivatePinRequest(phoneNumber, pin, DeviceManager.getDeviceId(context), studentId)
    )
    // With Retrofit, body() is null for a non-2xx answer, so the error body is parsed instead. For
    // example, a 409 with {"message":"PIN already used"} gives that message, and a 500 with no
    // JSON gives "Server error (500). Please try again."
    response.body() ?: ActivatePinResponse(false, extractServerError(response.errorBody()?.string(), response.code()))
} catch (e: Exception) {
    // Any thrown exception becomes a failed response, so callers never see an exception. The
    // exception's own message is shown when it has one.
    ActivatePinResponse(false, e.message ?: "Unable to connect to the server.")
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActivatePinScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // These values are held with remember, so they survive recomposition but not leaving the
    // screen.
    var phoneNumber by remember { mutableStateOf("") }
    var pin by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    // Null means no answer yet. It is also reset to null at the start of each attempt, so a stale
    // result never shows beside a new request.
    var answer by remember { mutableStateOf<ActivatePinResponse?>(null) }
    // The scope belongs to this composition, so leaving the screen cancels a call that is still
    // running.
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Activate With PIN") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(phoneNumber, { phoneNumber = it }, label = { Text("Phone Number") },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth())
            OutlinedTextField(pin, { pin = it }, label = { Text("PIN") },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
            // isLoading is set before the launch so the button disables on the next frame and a
            // second tap cannot start a parallel request.
            Button(
                onClick = {
                    isLoading = true
                    answer = null
                    scope.launch {
                        answer = activatePin(context, phoneNumber.trim(), pin.trim())
                        // This line always runs, because activatePin catches its own exceptions.
                        // That keeps the button from staying disabled after a failure.
                        isLoading = false
                    }
                },
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = Color.White)
                } else {
                    Text("Activate")
                }
            }
            answer?.let {
                // The card's background and text colours are chosen from success, so a refusal and
                // an activation look different.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = if (it.success) Color(0xFFE8F5E9) else Color(0xFFFFEBEE)
                    )
                ) {
                    Text(it.message, modifier = Modifier.padding(16.dp),
                        color = if (it.success) Color(0xFF0B633D) else MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
