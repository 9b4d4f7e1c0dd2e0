package com.galvira.mycbtapp.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

// Calculator dialog content: the display and keypad layout, the key tap handling,
// and two helpers that evaluate and format a result.
// Members used here but declared elsewhere in this file:
//   private fun jambCalculatorDialogAppendValue(expression: MutableState<String>, display: MutableState<String>, s: String)
//   private fun jambCalculatorDialogClear(expression: MutableState<String>, display: MutableState<String>)
//   private fun jambCalculatorDialogDeleteLast(expression: MutableState<String>, display: MutableState<String>)
//   private fun jambCalculatorDialogCalculate(expression: MutableState<String>, display: MutableState<String>)

@Composable
private fun JambCalculatorDialogContent(
    textColor: Color,
    display: MutableState<String>,
    accentColor: Color,
    keyBackground: Color,
    borderColor: Color,
    expression: MutableState<String>,
    utilityTextColor: Color,
    keyTextColor: Color
) {
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF101820), RoundedCornerShape(10.dp))
                .padding(horizontal = 14.dp, vertical = 18.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            // Keeps the rightmost 28 characters so the newest input stays visible on one line. A
            // 35-character display shows characters 8 to 35.
            Text(
                text = display.value.takeLast(28),
                color = textColor,
                fontSize = 27.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                maxLines = 1
            )
        }
        Spacer(Modifier.height(12.dp))
        // These labels are also the dispatch keys matched in the click handler below, so renaming
        // one means changing that handler too.
        val rows = listOf(
            listOf("AC", "DEL", "(", ")"),
            listOf("7", "8", "9", "÷"),
            listOf("4", "5", "6", "×"),
            listOf("1", "2", "3", "−"),
            listOf("0", ".", "=", "+")
        )
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top
            ) {
                row.forEach { label ->
                    val isEqual = label == "="
                    val isUtility = label == "AC" || label == "DEL"
                    val isOperator = label in listOf("÷", "×", "−", "+")
                    val bg = when {
                        isEqual -> accentColor
                        isUtility -> Color(0xFFE8F1FF)
                        isOperator -> Color(0xFFE8F7EF)
                        else -> keyBackground
                    }
                    // weight(1f) gives all four keys in a row the same width.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(52.dp)
                            .padding(vertical = 3.dp)
                            .background(bg, RoundedCornerShape(8.dp))
                            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
                            .clickable {
                                // Keys show ×, ÷ and − but append the ASCII *, / and - to the
                                // expression. Every other label, including digits, ".", "(", ")"
                                // and "+", is appended exactly as shown.
                                when (label) {
                                    "=" -> jambCalculatorDialogCalculate(expression, display)
                                    "AC" -> jambCalculatorDialogClear(expression, display)
                                    "DEL" -> jambCalculatorDialogDeleteLast(expression, display)
                                    "×" -> jambCalculatorDialogAppendValue(expression, display, "*")
                                    "÷" -> jambCalculatorDialogAppendValue(expression, display, "/")
                                    "−" -> jambCalculatorDialogAppendValue(expression, display, "-")
                                    else -> jambCalculatorDialogAppendValue(expression, display, label)
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = label,
                            color = when {
                                // The "=" key puts textColor on the accent background rather than
                                // keyTextColor.
                                isEqual -> textColor
                                isUtility -> utilityTextColor
                                else -> keyTextColor
                            },
                            fontSize = if (label == "DEL") 13.sp else 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
        }
        Text(
            text = "Supports +, −, ×, ÷, decimals and brackets.",
            color = Color(0xFF6B7280),
            fontSize = 10.sp,
            modifier = Modifier.padding(top = 5.dp)
        )
    }
}

private fun evaluateCalculatorExpression(expression: String): Double {
    val parser = CalculatorParser(expression)
    val value = parser.parseExpression()
    // Trailing spaces are skipped first so they do not count as leftover input.
    parser.skipSpaces()
    // Parsing can stop before the end. Any leftover non-space text means the input was not one
    // whole expression, so require throws IllegalArgumentException.
    require(parser.atEnd()) { "Invalid expression" }
    return value
}

private fun formatCalculatorResult(value: Double): String {
    val rounded = value.toLong()
    // toLong truncates toward zero, so 3.00000000001 prints "3" but 2.99999999999 prints in full.
    // Values beyond Long range clamp, so 1e20 prints "1.0E20". NaN and Infinity fail the check and
    // print as "NaN" and "Infinity".
    return if (abs(value - rounded) < 1e-10) rounded.toString() else value.toString()
}
