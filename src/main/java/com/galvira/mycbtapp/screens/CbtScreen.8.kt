package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun JambCalculatorDialog(
    onDismiss: () -> Unit
) {
    val surface = Color.White
    val titleText = Color(0xFF0D47A1)
    val bodyText = Color(0xFF111111)
    val success = Color(0xFF168A57)
    val danger = Color(0xFFD32F2F)
    val border = Color(0xFFD7DCE2)
    val fieldBg = Color(0xFFF3F5F7)

    // remember keeps both values across recompositions. They start fresh each time the dialog
    // enters composition again.
    val expression = remember { mutableStateOf("") }
    // Result starts at "0" so the panel is never blank.
    val result = remember { mutableStateOf("0") }

    // Both button slots are left empty, so the dialog closes only through the close icon or a
    // dismiss request such as tapping outside or pressing back.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = surface,
        title = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) lets the titles take the free width and pushes the close button to
                // the end of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        "Calculator",
                        color = titleText,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        "JAMB Examination Calculator",
                        color = Color(0xFF6B7280),
                        fontSize = 11.sp
                    )
                }
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Filled.Close, contentDescription = "Close", tint = bodyText)
                }
            }
        },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Display
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Expression",
                        color = bodyText,
                        fontSize = 12.sp
                    )
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = fieldBg,
                        tonalElevation = 1.dp,
                        shadowElevation = 2.dp
                    ) {
                        // An empty expression is shown as "0", to match the initial result.
                        Text(
                            text = expression.value.ifEmpty { "0" },
                            modifier = Modifier.padding(16.dp),
                            color = titleText,
                            fontSize = 18.sp,
                            textAlign = TextAlign.Start
                        )
                    }

                    Text(
                        text = "Result",
                        color = bodyText,
                        fontSize = 12.sp
                    )
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = fieldBg,
                        tonalElevation = 1.dp,
                        shadowElevation = 2.dp
                    ) {
                        Text(
                            text = result.value,
                            modifier = Modifier.padding(16.dp),
                            color = success,
                            fontSize = 18.sp,
                            textAlign = TextAlign.Start
                        )
                    }
                }

                // Keypad
                val keypadLayout = listOf(
                    listOf("7", "8", "9", "+"),
                    listOf("4", "5", "6", "-"),
                    listOf("1", "2", "3", "*"),
                    listOf("0", ".", "‚å´", "/"),
                    listOf("(", ")", "=", "Clear")
                )

                keypadLayout.forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Every key has weight(1f), so each row of four shares the width equally,
                        // "Clear" included.
                        row.forEach { key ->
                            Button(
                                onClick = {
                                    when (key) {
                                        "Clear" -> clearCalculator(expression, result)
                                        "‚å´" -> deleteLastCharacter(expression, result)
                                        "=" -> calculateResult(expression, result)
                                        else -> appendValue(expression, result, key)
                                    }
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(48.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = when (key) {
                                        "=" -> Color(0xFF007BFF)
                                        "Clear" -> bodyText
                                        else -> border
                                    }
                                ),
                                shape = RoundedCornerShape(12.dp),
                                elevation = ButtonDefaults.buttonElevation(
                                    defaultElevation = 2.dp,
                                    pressedElevation = 4.dp
                                )
                            ) {
                                // White text is used only on the two keys with dark or blue fill.
                                // The other keys use the title colour on the light border fill.
                                Text(
                                    text = key,
                                    color = if (key == "=" || key == "Clear") surface else titleText,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = {}
    )
}

/**
 * Any key not handled as a command is appended as its literal label. Digits, ".", operators and
 * parentheses all go into the expression unchecked.
 */
private fun appendValue(
    expression: MutableState<String>,
    result: MutableState<String>,
    value: String
) {
    expression.value = expression.value + value
    // Until "=" is pressed, the result panel mirrors the raw expression text rather than a
    // computed value.
    result.value = expression.value.ifBlank { "0" }
}

private fun clearCalculator(
    expression: MutableState<String>,
    result: MutableState<String>
) {
    expression.value = ""
    result.value = "0"
}

private fun deleteLastCharacter(
    expression: MutableState<String>,
    result: MutableState<String>
) {
    // On an empty expression the key does nothing and the result keeps its current text.
    if (expression.value.isNotEmpty()) {
        expression.value = expression.value.dropLast(1)
        // Deleting the last character falls back to "0" in the result panel.
        result.value = expression.value.ifBlank { "0" }
    }
}

private fun calculateResult(
    expression: MutableState<String>,
    result: MutableState<String>
) {
    // "=" on a blank expression does nothing, so the result keeps its current text.
    if (expression.value.isBlank()) return

    try {
        val calculatedResult = evaluateCalculatorExpression(expression.value)
        // A non-finite value such as infinity or NaN is reported as "Error" instead of being
        // formatted.
        if (calculatedResult.isFinite()) {
            val formattedResult = formatCalculatorResult(calculatedResult)
            // The formatted result replaces the expression, so later keys continue from it. For
            // example, "2+3" then "=" then "*2" gives "5*2".
            expression.value = formattedResult
            result.value = formattedResult
        } else {
            // On any error the expression is left unchanged so it can be edited and evaluated
            // again.
            result.value = "Error"
        }
    } catch (e: Exception) {
        // Any exception thrown while evaluating or formatting is shown as "Error" rather than
        // escaping the click handler.
        result.value = "Error"
    }
}
