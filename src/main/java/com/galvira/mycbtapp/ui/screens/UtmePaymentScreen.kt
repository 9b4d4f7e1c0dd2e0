/*
 * Shows the UTME transaction handed in and lets the user check any transaction id against the
 * server. The field text, the last result, the last error and a busy flag are held in remembered
 * state. The Verify button clears the old outcome, sets the flag and launches
 * `verifyUtmeTransactionId` with those state holders, so that call writes its outcome back.
 * Recomposition then shows either the error text or the payment and PIN status with one card per
 * candidate.
 */
package com.galvira.mycbtapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.network.VerifyUtmeTransactionResponse
import kotlinx.coroutines.launch

/**
 * The UTME transaction to pay: its id and amount, and a check of a transaction by id that shows
 * each candidate's payment and PIN status.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UtmePaymentScreen(transactionId: String, amount: Double, onBack: () -> Unit) {
    // The scope belongs to this composition, so leaving the screen cancels a check still in
    // flight.
    val scope = rememberCoroutineScope()
    // Seeded once from `transactionId`. `remember` has no key, so a later `transactionId` argument
    // does not reset what the user typed.
    val verifyId = remember { mutableStateOf(transactionId) }
    // Null means there is nothing to show, both before the first check and while a new one runs.
    val verificationResult = remember { mutableStateOf<VerifyUtmeTransactionResponse?>(null) }
    // An empty string means no error; the error text appears only when this value is not blank.
    val verificationError = remember { mutableStateOf("") }
    // This screen only ever sets the flag to true. The Verify button stays disabled until
    // `verifyUtmeTransactionId`, which is handed this state, changes it.
    val isVerifyingTransaction = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("UTME PIN Payment") },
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
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // This card always shows the `transactionId` parameter, not the id typed into the
            // field below.
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text("Transaction ID: $transactionId", fontWeight = FontWeight.Bold)
                    // `%,.2f` groups thousands and rounds to two decimals, e.g. 12500.5 becomes
                    // "₦12,500.50". The separators follow the default locale.
                    Text("Amount: ₦%,.2f".format(amount), fontSize = 20.sp, color = MaterialTheme.colorScheme.primary)
                }
            }
            // Edits only `verifyId`, so the user can check a different transaction than the one
            // being paid.
            OutlinedTextField(
                value = verifyId.value,
                onValueChange = { verifyId.value = it },
                label = { Text("Transaction ID") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The button is enabled only when the field is not blank and no check is running. A
            // field holding only spaces therefore keeps it disabled.
            Button(
                onClick = {
                    // The old result and error are cleared so only this check's outcome shows.
                    verificationResult.value = null
                    verificationError.value = ""
                    isVerifyingTransaction.value = true
                    scope.launch {
                        // The id is trimmed first, so spaces typed around it do not reach the
                        // check.
                        verifyUtmeTransactionId(
                            verifyId.value.trim(), verificationResult, verificationError, isVerifyingTransaction
                        )
                    }
                },
                enabled = verifyId.value.isNotBlank() && !isVerifyingTransaction.value,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                shape = RoundedCornerShape(15.dp)
            ) {
                Text(if (isVerifyingTransaction.value) "Verifying..." else "Verify Transaction")
            }
            // Error and result are both cleared on each press, so at most the outcome of the
            // latest check is shown.
            if (verificationError.value.isNotBlank()) Text(verificationError.value, color = Color(0xFFD32F2F))
            verificationResult.value?.let { result ->
                Text("Payment status: ${result.paymentStatus}", fontWeight = FontWeight.Bold)
                Text("PIN status: ${result.pinStatus}")
                // One card per candidate; an empty list leaves just the two status lines.
                result.candidates.forEach {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F1FF))
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text("${it.candidateName} (${it.profileCode})", fontWeight = FontWeight.Bold)
                            // The candidate's own amount uses the same grouping and two-decimal
                            // format as the total above.
                            Text("${it.registrationType}: ₦%,.2f".format(it.amount), fontSize = 13.sp)
                            Text("Payment: ${it.paymentStatus} · PIN status: ${it.pinStatus}")
                            // A null PIN is shown as "Not issued".
                            Text("PIN: ${it.pin ?: "Not issued"}")
                        }
                    }
                }
            }
        }
    }
}
