/*
 * Sends a PIN checker purchase request and writes the outcome into Compose state owned by the
 * caller. Inputs are trimmed and the exam type is upper-cased before the call runs on the IO
 * dispatcher. A usable reply stores the transaction id and total, clears the error and opens the
 * payment dialog; any other outcome sets an error message. The in-progress flag is reset on every
 * path.
 */
package com.galvira.mycbtapp.ui.screens

import com.galvira.mycbtapp.network.CreatePinCheckerTransactionRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitPinCheckerTransaction(
    buyerPhone: String,
    buyerName: String,
    buyerEmail: String,
    selectedExamType: androidx.compose.runtime.MutableState<String>,
    quantity: androidx.compose.runtime.MutableIntState,
    transactionId: androidx.compose.runtime.MutableState<String>,
    serverTotalAmount: androidx.compose.runtime.MutableState<Double>,
    transactionError: androidx.compose.runtime.MutableState<String>,
    showPaymentDialog: androidx.compose.runtime.MutableState<Boolean>,
    isCreatingTransaction: androidx.compose.runtime.MutableState<Boolean>
) {
    try {
        // Example: an exam type of " waec " is sent as "WAEC".
        val request = CreatePinCheckerTransactionRequest(
            buyerPhone = buyerPhone.trim(),
            buyerName = buyerName.trim(),
            buyerEmail = buyerEmail.trim(),
            examType = selectedExamType.value.trim().uppercase(),
            quantity = quantity.intValue
        )
        val response = withContext(Dispatchers.IO) {
            createPinCheckerTransaction(request)
        }

        if (response.isSuccessful) {
            val body = response.body()
            // A reply marked as a success but with a blank transaction id is still treated as a
            // failure, so the payment dialog stays closed.
            if (body != null && body.success && !body.transactionId.isNullOrBlank()) {
                transactionId.value = body.transactionId.orEmpty()
                serverTotalAmount.value = body.totalAmount
                transactionError.value = ""
                showPaymentDialog.value = true
            } else {
                transactionError.value = body?.message ?: "Unable to create your transaction."
            }
        } else {
            transactionError.value =
                "Transaction service returned HTTP ${response.code()}. Please try again."
        }
    } catch (e: Exception) {
        // Any exception thrown while building or sending the request becomes a message the user
        // can see.
        transactionError.value = e.message ?: "Unable to connect to the transaction service."
    } finally {
        isCreatingTransaction.value = false
    }
}
