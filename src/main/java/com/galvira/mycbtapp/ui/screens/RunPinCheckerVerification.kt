/*
 * Looks up a pin checker transaction by id on the IO dispatcher and reports the result through
 * Compose state holders passed in by the caller. Only a successful body fills the verified
 * transaction; HTTP errors, unsuccessful bodies and exceptions set success to false with a
 * message.
 */
package com.galvira.mycbtapp.ui.screens

import androidx.compose.runtime.MutableState
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.VerifyPinCheckerTransactionResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runPinCheckerVerification(
    id: String,
    verifiedTransaction: MutableState<VerifyPinCheckerTransactionResponse?>,
    verificationSuccess: MutableState<Boolean?>,
    verificationMessage: MutableState<String>,
    isVerifyingTransaction: MutableState<Boolean>
) {
    try {
        val response = withContext(Dispatchers.IO) {
            ApiClient.apiService.verifyPinCheckerTransaction(id)
        }

        // A non-2xx status comes back as a response, not an exception, so its code goes into the
        // message: a 404 reads "HTTP 404".
        if (!response.isSuccessful) {
            verificationMessage.value =
                "Verification service returned HTTP ${response.code()}. Please try again."
            verificationSuccess.value = false
            return
        }

        val body = response.body()

        if (body != null && body.success) {
            verifiedTransaction.value = body
            verificationSuccess.value = true
            verificationMessage.value =
                body.message.ifBlank { "Transaction found successfully." }
        } else {
            // A null body gets the default text; otherwise the server's message is shown as sent.
            verificationMessage.value =
                body?.message ?: "Transaction could not be found."
            verificationSuccess.value = false
        }
    } catch (e: Exception) {
        verificationMessage.value =
            e.message ?: "Unable to connect to the verification service."
        verificationSuccess.value = false
    } finally {
        // This runs on every exit, including the early return and the catch, so the caller's
        // loading flag is always cleared.
        isVerifyingTransaction.value = false
    }
}
