/*
 * Asks the server to verify a transaction ID. On success it stores the body in verificationResult,
 * and otherwise it writes a message into verificationError. isVerifyingTransaction is cleared on
 * every path.
 */
package com.galvira.mycbtapp.ui.screens

import androidx.compose.runtime.MutableState
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.VerifyUtmeTransactionResponse

internal suspend fun verifyUtmeTransactionId(
    transactionId: String,
    verificationResult: MutableState<VerifyUtmeTransactionResponse?>,
    verificationError: MutableState<String>,
    isVerifyingTransaction: MutableState<Boolean>
) {
    try {
        val response = ApiClient.apiService.verifyUtmeTransaction(transactionId)

        if (response.isSuccessful) {
            val body = response.body()

            if (body?.success == true) {
                verificationResult.value = body
            } else {
                verificationError.value =
                    body?.message ?: "Transaction could not be verified."
            }
        } else if (response.code() == 404) {
            verificationError.value =
                "Transaction ID was not found. Please check and try again."
        } else {
            verificationError.value =
                "Server error: HTTP ${response.code()}"
        }
    } catch (error: Exception) {
        verificationError.value =
            error.message ?: "Unable to connect to the verification server."
    } finally {
        isVerifyingTransaction.value = false
    }
}
