/*
 * Collects UTME candidates and opens one transaction for all of them. A `LaunchedEffect` loads the
 * price map when the screen first composes. The form edits a draft candidate by replacing it with
 * copies, and Add Candidate appends the draft to a snapshot list. The list, count and total all
 * recompose from that list, with each price looked up through `getPrice`. Proceed to Payment
 * launches `submitUtmeTransaction` with the student, the list, the payment callback and the error
 * and busy state.
 */
package com.galvira.mycbtapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.model.Student
import com.galvira.mycbtapp.network.ApiClient
import kotlinx.coroutines.launch

/**
 * Buys UTME PINs for a list of candidates: the registration types and their prices come from
 * utme_prices.php; one transaction covers every candidate, and its id and total go to payment.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UtmePinVendingScreen(student: Student, onBack: () -> Unit, onProceedToPayment: (String, Double) -> Unit) {
    // Tied to this composition; leaving the screen cancels a transaction request that is still
    // running.
    val scope = rememberCoroutineScope()
    // Maps registration type to amount. It stays empty until the load succeeds, and while it is
    // empty no registration options are offered.
    val prices = remember { mutableStateOf<Map<String, Double>>(emptyMap()) }
    val priceError = remember { mutableStateOf("") }
    // A snapshot list, so adding or removing a candidate recomposes the count, the cards and the
    // total.
    val candidates = remember { mutableStateListOf<UtmeCandidate>() }
    // Replaced on every edit through `copy`, which is what triggers recomposition; the fields are
    // never mutated in place.
    var draft by remember { mutableStateOf(UtmeCandidate()) }
    // Empty means no error; it is shown only when not blank.
    val transactionError = remember { mutableStateOf("") }
    // This screen only ever sets the flag to true. The button stays disabled until
    // `submitUtmeTransaction`, which is handed this state, changes it.
    val isCreatingTransaction = remember { mutableStateOf(false) }

    // The `Unit` key runs the load once per entry into composition; it is not retried on failure.
    LaunchedEffect(Unit) {
        try {
            val response = ApiClient.apiService.getUtmePrices()
            // A null body gives an empty map. `associate` keeps the last amount when a
            // registration type repeats and keeps the order in which types arrive.
            prices.value = response.body()?.prices.orEmpty().associate { it.registrationType to it.amount }
            // A successful response with no prices is reported too, with its HTTP code.
            if (prices.value.isEmpty()) priceError.value = "UTME prices are not available (HTTP ${response.code()})."
        } catch (e: Exception) {
            // Any exception, such as a network failure, shows its message, or a fallback when the
            // message is null.
            priceError.value = e.message ?: "Unable to load UTME prices."
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("UTME PIN Vending") },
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
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("New Candidate", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        // Each keystroke copies the draft with one field changed. Values are
                        // stored untrimmed.
                        OutlinedTextField(draft.profileCode, { draft = draft.copy(profileCode = it) },
                            label = { Text("Profile Code") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(draft.fullName, { draft = draft.copy(fullName = it) },
                            label = { Text("Candidate Name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(draft.email, { draft = draft.copy(email = it) },
                            label = { Text("Candidate Email") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(draft.contactNo, { draft = draft.copy(contactNo = it) },
                            label = { Text("Contact Number") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        // One selectable row per price, in the map's order; the whole row is the
                        // tap target.
                        prices.value.forEach { (type, amount) ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .selectable(draft.registrationType == type) { draft = draft.copy(registrationType = type) },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // `onClick` is null so the radio button does not take taps for
                                // itself; the row's `selectable` handles them.
                                RadioButton(selected = draft.registrationType == type, onClick = null)
                                Text(type, modifier = Modifier.weight(1f).padding(start = 8.dp))
                                Text("₦%,.2f".format(amount))
                            }
                        }
                        if (priceError.value.isNotBlank()) Text(priceError.value, color = Color(0xFFD32F2F))
                        // Adding requires the four text fields to be non-blank but not a chosen
                        // registration type. A candidate can therefore carry a type that has no
                        // price and counts as 0. After adding, the draft is reset but keeps its
                        // registration type for the next candidate.
                        OutlinedButton(
                            onClick = {
                                candidates.add(draft)
                                draft = UtmeCandidate(registrationType = draft.registrationType)
                            },
                            enabled = draft.profileCode.isNotBlank() && draft.fullName.isNotBlank() &&
                                draft.email.isNotBlank() && draft.contactNo.isNotBlank(),
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("Add Candidate") }
                    }
                }
            }

            // The count reads the snapshot list, so it updates on every add or remove.
            item { Text("Candidates: ${candidates.size}", fontSize = 17.sp, fontWeight = FontWeight.Bold) }
            // The key lambda joins index and profile code. The same profile code added twice
            // therefore gives distinct strings, such as "0 X" and "1 X".
            items(
                candidates.size,
                key = CandidateKey({ i, c -> "$i ${c.profileCode}" }, candidates),
                contentType = CandidateContentType(candidates)
            ) { i -> CandidateItem(candidates, prices, candidates)(this, i) }

            item {
                // Recomputed on every recomposition, so prices that load later change the total.
                // For example, two candidates at 6200.0 and one with an unpriced type give 6200 +
                // 6200 + 0 = "₦12,400.00".
                Text(
                    "Total: ₦%,.2f".format(candidates.sumOf { getPrice(prices, it.registrationType) }),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                if (transactionError.value.isNotBlank()) Text(transactionError.value, color = Color(0xFFD32F2F))
                // Clears the old error before launching, so only the latest attempt's error shows.
                // The button is enabled only with at least one candidate and no request running.
                Button(
                    onClick = {
                        isCreatingTransaction.value = true
                        transactionError.value = ""
                        scope.launch {
                            submitUtmeTransaction(student, candidates, onProceedToPayment, transactionError, isCreatingTransaction)
                        }
                    },
                    enabled = candidates.isNotEmpty() && !isCreatingTransaction.value,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 24.dp)
                        .height(54.dp),
                    shape = RoundedCornerShape(15.dp)
                ) {
                    Text(if (isCreatingTransaction.value) "Creating Transaction..." else "Proceed to Payment")
                }
            }
        }
    }
}

/** The price of a registration type; a type without a loaded price costs 0. */
internal fun getPrice(prices: MutableState<Map<String, Double>>, registrationType: String): Double =
    prices.value[registrationType] ?: 0.0

/**
 * One added candidate, showing its number, details, the price handed in and a delete button that
 * only calls `onDelete`. Both the number and the price come from the caller; nothing is looked up
 * here.
 */
@Composable
internal fun CandidateCard(number: Int, candidate: UtmeCandidate, price: Double, onDelete: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F1FF))
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text("$number. ${candidate.fullName}", fontWeight = FontWeight.Bold)
                Text("Profile code: ${candidate.profileCode}", fontSize = 13.sp)
                Text("${candidate.email} · ${candidate.contactNo}", fontSize = 13.sp, color = Color(0xFF6B7280))
                // Uses the same grouping and two-decimal format as the total.
                Text("${candidate.registrationType}: ₦%,.2f".format(price), color = Color(0xFF0D47A1))
            }
            IconButton(onClick = onDelete) {
                // The content description includes the number, so each delete button is announced
                // separately to accessibility services.
                Icon(Icons.Default.Delete, contentDescription = "Remove candidate $number")
            }
        }
    }
}
