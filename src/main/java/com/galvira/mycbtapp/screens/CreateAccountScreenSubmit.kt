/*
 * Sends the create-account form to the server and reports the result through Compose state owned
 * by the caller. It trims name, phone and email, then awaits the API call. On every path it clears
 * isLoading before either invoking onAccountCreated or writing errorMessage. It never sets
 * isLoading to true or clears an old errorMessage; both are left to the caller.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.runtime.MutableState
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.CreateStudentRequest

internal suspend fun submitCreateAccount(
    fullName: MutableState<String>,
    phoneNumber: MutableState<String>,
    email: MutableState<String>,
    gender: MutableState<String>,
    stateOfLocation: MutableState<String>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    onAccountCreated: () -> Unit
) {
    try {
        val request = CreateStudentRequest(
            fullName = fullName.value.trim(),
            phoneNumber = phoneNumber.value.trim(),
            email = email.value.trim(),
            gender = gender.value,
            stateOfLocation = stateOfLocation.value,
        )

        val response = ApiClient.apiService.createStudent(request)

        if (response.isSuccessful) {
            val body = response.body()

            // A 2xx status alone is not success: the body must also carry success true, so a null
            // body or success false falls through to the error below.
            if (body?.success == true) {
                isLoading.value = false

                onAccountCreated()
                return
            }

            isLoading.value = false
            errorMessage.value = body?.message ?: "Account creation failed."
            return
        }

        isLoading.value = false

        // For non-2xx replies, the raw error body text (null when absent) and the status code go
        // to extractServerError.
        errorMessage.value = extractServerError(response.errorBody()?.string(), response.code())

    } catch (e: Exception) {
        isLoading.value = false

        // Map common network failures to user-friendly messages.
        val networkMessage = when {
            e.message?.contains("Unable to resolve host", ignoreCase = true) == true -> {
                "No internet connection. Please check your internet and try again."
            }

            e.message?.contains("timeout", ignoreCase = true) == true -> {
                "The server took too long to respond. Please try again."
            }

            else -> e.message ?: "Unable to connect to the server."
        }

        errorMessage.value = networkMessage
    }
}
