/*
 * Collects a new student's name, phone number, email, gender and state of location, then submits
 * them. The text fields and the two ChoiceFields write straight into MutableState holders created
 * here. Submit clears the error, marks loading and launches submitCreateAccount with those holders
 * themselves, so it reads the current values and writes the error back for display.
 * extractServerError turns a failed HTTP answer into a readable message by taking the JSON
 * "message" field, or a generic text with the status code. The activation screen also uses
 * extractServerError.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.gson.JsonParser
import kotlinx.coroutines.launch

/**
 * The list order is the menu order, and the chosen string is stored exactly as written here.
 */
private val genders = listOf("Male", "Female")

/**
 * The list order is the menu order, and the chosen entry is stored exactly as spelled here.
 */
private val nigerianStates = listOf(
    "Abia", "Adamawa", "Akwa Ibom", "Anambra", "Bauchi", "Bayelsa", "Benue", "Borno", "Cross River",
    "Delta", "Ebonyi", "Edo", "Ekiti", "Enugu", "FCT Abuja", "Gombe", "Imo", "Jigawa", "Kaduna", "Kano",
    "Katsina", "Kebbi", "Kogi", "Kwara", "Lagos", "Nasarawa", "Niger", "Ogun", "Ondo", "Osun", "Oyo",
    "Plateau", "Rivers", "Sokoto", "Taraba", "Yobe", "Zamfara"
)

/** The "message" of a non-2xx JSON answer, or a message with the HTTP code when it has none. */
internal fun extractServerError(rawErrorBody: String?, httpCode: Int): String =
    runCatching { JsonParser.parseString(rawErrorBody).asJsonObject.get("message").asString }.getOrNull()
        ?.takeIf { it.isNotBlank() } ?: "Server error ($httpCode). Please try again."

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateAccountScreen(onBack: () -> Unit, onAccountCreated: () -> Unit) {
    // Each field is a MutableState object rather than a delegated var, so the same holder can be
    // passed to ChoiceField and submitCreateAccount and written by them.
    val fullName = remember { mutableStateOf("") }
    val phoneNumber = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val gender = remember { mutableStateOf("") }
    val stateOfLocation = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // An empty string means no error. The error line below is shown only when this is non-empty.
    val errorMessage = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Create Account") },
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
            OutlinedTextField(fullName.value, { fullName.value = it }, label = { Text("Full Name") },
                singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(phoneNumber.value, { phoneNumber.value = it }, label = { Text("Phone Number") },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth())
            OutlinedTextField(email.value, { email.value = it }, label = { Text("Email") },
                singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth())
            // An empty value means nothing has been chosen yet. The button then shows the label,
            // and an empty value is what gets submitted.
            ChoiceField("Gender", gender, genders)
            ChoiceField("State of Location", stateOfLocation, nigerianStates)

            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
            }

            Button(
                onClick = {
                    // submitCreateAccount clears isLoading on every path, but leaves setting it to us.
                    isLoading.value = true
                    errorMessage.value = ""
                    scope.launch {
                        // The holders are passed, not their values, so the call sees the fields as
                        // they are when it runs.
                        submitCreateAccount(fullName, phoneNumber, email, gender, stateOfLocation,
                            isLoading, errorMessage, onAccountCreated)
                    }
                },
                enabled = !isLoading.value,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isLoading.value) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = Color.White)
                } else {
                    Text("Submit")
                }
            }
        }
    }
}

/** A field chosen from a fixed list: a button showing the choice (or the label) that opens the list. */
@Composable
private fun ChoiceField(label: String, value: MutableState<String>, options: List<String>) {
    // Each ChoiceField keeps its own expanded flag, so opening one menu does not open the other.
    var expanded by remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the button, so the list opens over the field.
    Box {
        OutlinedButton(onClick = { expanded = true }, modifier = Modifier.fillMaxWidth()) {
            // weight(1f) lets the text take all the free width and keeps the arrow at the end.
            // ifEmpty shows the label until a choice is made.
            Text(value.value.ifEmpty { label }, modifier = Modifier.weight(1f))
            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
        }
        // Dismissing the menu closes it without changing the value. Only picking an option writes
        // to the field.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = {
                    value.value = option
                    expanded = false
                })
            }
        }
    }
}
