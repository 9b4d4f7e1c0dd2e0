/*
 * Logs a student in by sending the trimmed phone number and this device's identifier to the login
 * endpoint. On an accepted reply it stores the returned profile in private shared preferences,
 * then calls onLoginSuccess. The caller's Compose states carry the outcome: isLoading is raised at
 * the start and lowered in finally whatever happens, and errorMessage is cleared first and then
 * set on each failure path. It must run in a coroutine, because the API call suspends.
 */
package com.galvira.mycbtapp.screens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.LoginStudentRequest
import com.galvira.mycbtapp.security.DeviceManager

suspend fun submitLogin(
    context: Context,
    onLoginSuccess: () -> Unit,

    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>,

    phoneNumber: MutableState<String>
) {
    isLoading.value = true
    // Cleared up front so a message from an earlier attempt does not stay on screen while this one
    // runs.
    errorMessage.value = ""

    try {
        val deviceId = DeviceManager.getDeviceId(context)

        Log.d("LOGIN_SECURITY", "Device ID: $deviceId")

        val request = LoginStudentRequest(
            phoneNumber = phoneNumber.value.trim(),
            deviceId = deviceId
        )

        val response = ApiClient.apiService.loginStudent(request)

        // ==========================================
        // SERVER RESPONSE PROCESSING
        // ==========================================
        if (response.isSuccessful) {
            val body = response.body()
            if (body != null && body.success) {
                
                // A missing student object or missing field becomes an empty string, so every
                // preference key below gets a non-null value.
                val studentId = body.student?.studentId ?: ""
                val fullName = body.student?.fullName ?: ""
                val email = body.student?.email ?: ""
                val gender = body.student?.gender ?: ""
                val stateOfLocation = body.student?.stateOfLocation ?: ""

                // Save to SharedPreferences
                context.getSharedPreferences("MyCBTAppPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString("phoneNumber", phoneNumber.value.trim())
                    .putString("studentId", studentId)
                    .putString("fullName", fullName)
                    .putString("email", email)
                    .putString("gender", gender)
                    .putString("stateOfLocation", stateOfLocation)
                    .putString("deviceId", deviceId)
                    .apply()

                Log.d("LOGIN_SECURITY", "LOGIN SUCCESS")
                onLoginSuccess()
            } else {
                // Covers an HTTP success whose body is null or has success false; the server's
                // message is shown if present.
                errorMessage.value = body?.message ?: "Account not found."
            }
        } else {
            val rawError = response.errorBody()?.string()
            Log.e("LOGIN_SECURITY", "SERVER RESPONSE: $rawError")
            // The raw error text, which may be null, and the HTTP status code go to
            // extractLoginError to form the shown message.
            errorMessage.value = extractLoginError(rawError, response.code())
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("LOGIN_SECURITY", "LOGIN ERROR", e)
        // Any exception lands here, parsing problems included, not only network failures.
        errorMessage.value = "Unable to connect to server. Please check your internet connection."
    } finally {
        isLoading.value = false
    }
}
