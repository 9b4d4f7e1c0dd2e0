/*
 * Builds a UTME transaction request from the buyer and every candidate, sends it through the API
 * client, and then either passes the returned ID and total to the payment callback or writes a
 * message into transactionError. isCreatingTransaction is only ever cleared here, never set to
 * true.
 */
package com.galvira.mycbtapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.galvira.mycbtapp.model.Student
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.network.CreateUtmeTransactionRequest
import com.galvira.mycbtapp.network.UtmeTransactionCandidateRequest

internal suspend fun submitUtmeTransaction(
    student: Student,
    candidates: SnapshotStateList<UtmeCandidate>,
    onProceedToPayment: (String, Double) -> Unit,
    transactionError: MutableState<String>,
    isCreatingTransaction: MutableState<Boolean>
) {
    try {
        // Every text field is trimmed before sending, so leading or trailing spaces in the stored
        // values are not sent to the server.
        val request = CreateUtmeTransactionRequest(
            buyerPhone = student.phoneNumber.trim(),
            buyerName = student.fullName.trim(),
            buyerEmail = student.email.trim(),
            candidates = candidates.map { candidate ->
                UtmeTransactionCandidateRequest(
                    profileCode = candidate.profileCode.trim(),
                    candidateName = candidate.fullName.trim(),
                    candidateEmail = candidate.email.trim(),
                    candidateContact = candidate.contactNo.trim(),
                    registrationType = candidate.registrationType.trim()
                )
            }
        )

        val response = ApiClient.apiService.createUtmeTransaction(request)

        if (response.isSuccessful) {
            val body = response.body()

            // Payment goes ahead only when success is true and the ID is non-blank, which is what
            // lets the ID be unwrapped with !! below. A success reply with a blank ID falls to the
            // error branch.
            if (body?.success == true && !body.transactionId.isNullOrBlank()) {
                onProceedToPayment(
                    body.transactionId!!,
                    body.totalAmount
                )
            } else {
                transactionError.value =
                    body?.message ?: "Unable to create the UTME transaction."
            }
        } else {
            transactionError.value =
                "Server error: HTTP ${response.code()}"
        }
    } catch (error: Exception) {
        transactionError.value =
            error.message ?: "Unable to connect to the payment server."
    } finally {
        // This runs after success, error and exception alike, so the loading flag is cleared
        // however the request ends.
        isCreatingTransaction.value = false
    }
}
