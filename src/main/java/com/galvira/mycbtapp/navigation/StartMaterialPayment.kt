/*
 * Validates the logged-in student and the chosen material purchase, stopping at the first failed
 * check with a long toast, then asks the payment service to initialize the payment. On success the
 * returned authorization URL is opened with an ACTION_VIEW intent, so another app such as a
 * browser handles checkout. Any exception along the way, from the network call or from starting
 * the activity, is caught and reported as a toast instead of propagating to the caller.
 */
package com.galvira.mycbtapp.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.galvira.mycbtapp.model.MaterialPaymentRequest
import com.galvira.mycbtapp.model.MaterialPaymentResult
import com.galvira.mycbtapp.network.ApiClient
import com.galvira.mycbtapp.screens.MaterialPurchase

/**
 * Sends the purchase to material_initialize.php. An unsuccessful HTTP answer or a missing body
 * comes back as a failed result with a message.
 */
private suspend fun initializeMaterialPayment(
    studentId: String,
    studentName: String,
    phone: String,
    email: String,
    exam: String,
    subjects: String,
    amount: Int
): MaterialPaymentResult {
    val response = ApiClient.apiService.initializeMaterialPayment(
        MaterialPaymentRequest(studentId, studentName, phone, email, exam, subjects, amount)
    )
    // A successful status with a null body also falls back here; for example, a 500 answer gives
    // "Payment service returned HTTP 500."
    return response.body().takeIf { response.isSuccessful }
        ?: MaterialPaymentResult(false, "Payment service returned HTTP ${response.code()}.")
}

internal suspend fun startMaterialPayment(
    paymentContext: Context,
    loggedInStudentId: String,
    loggedInFullName: String,
    loggedInPhoneNumber: String,
    loggedInEmail: String,
    purchase: MaterialPurchase
) {
    // The try also wraps startActivity, so a device with nothing to open the link ends in the
    // error toast instead of crashing.
    try {
        if (loggedInStudentId.isBlank()) {
            Toast.makeText(paymentContext, "Student account information is not available.", Toast.LENGTH_LONG).show()
            return
        }

        if (loggedInPhoneNumber.isBlank()) {
            Toast.makeText(paymentContext, "Student phone number is not available.", Toast.LENGTH_LONG).show()
            return
        }

        if (loggedInEmail.isBlank()) {
            Toast.makeText(paymentContext, "Please complete your profile with a valid email address.", Toast.LENGTH_LONG).show()
            return
        }

        if (purchase.exam.isBlank()) {
            Toast.makeText(paymentContext, "Please select an examination.", Toast.LENGTH_LONG).show()
            return
        }

        if (purchase.subjects.isEmpty()) {
            Toast.makeText(paymentContext, "Please select at least one subject.", Toast.LENGTH_LONG).show()
            return
        }

        // The exam match ignores case, so "jamb" with 3 subjects is rejected; other exams accept
        // any non-empty subject count.
        if (purchase.exam.equals("JAMB", ignoreCase = true) && purchase.subjects.size != 4) {
            Toast.makeText(paymentContext, "JAMB requires exactly 4 subjects.", Toast.LENGTH_LONG).show()
            return
        }

        Toast.makeText(paymentContext, "Connecting to Paystack...", Toast.LENGTH_LONG).show()

        // Subjects travel as one comma-joined string; for example, Maths and English become
        // "Maths,English".
        val response = initializeMaterialPayment(
            loggedInStudentId,
            loggedInFullName,
            loggedInPhoneNumber,
            loggedInEmail,
            purchase.exam,
            purchase.subjects.joinToString(","),
            purchase.amount
        )

        // A blank server message is replaced by a default text.
        if (!response.success) {
            Toast.makeText(
                paymentContext,
                response.message.ifBlank { "Unable to initialize payment." },
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Trimming first makes a whitespace-only URL count as blank below.
        val authorizationUrl = response.authorizationUrl.trim()

        if (authorizationUrl.isBlank()) {
            Toast.makeText(paymentContext, "Paystack payment link was not returned.", Toast.LENGTH_LONG).show()
            return
        }

        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(authorizationUrl)
        )

        paymentContext.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
        Toast.makeText(
            paymentContext,
            "Could not start material payment: ${e.message ?: "Unknown error"}",
            Toast.LENGTH_LONG
        ).show()
    }
}
