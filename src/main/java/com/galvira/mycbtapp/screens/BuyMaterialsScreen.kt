/*
 * Lets a student pick one examination and some of its subjects, shows a running price and summary,
 * and hands the choice to a payment callback. Two pieces of remembered state drive everything: the
 * chosen exam name and a state list of chosen subjects. The subject list, the selection cap and
 * the unit price are all recomputed from the exam name on each recomposition. Choosing a different
 * exam empties the subject list, so the subjects held always belong to the current exam. The
 * selection is passed on only through onProceedToPayment.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every exam is priced the same per subject, so the total depends only on how many subjects are
 * ticked, not on which exam.
 */
private const val JAMB_PRICE_PER_SUBJECT = 1000
private const val NABTEB_PRICE_PER_SUBJECT = 1000
private const val NDA_PRICE_PER_SUBJECT = 1000
private const val NECO_PRICE_PER_SUBJECT = 1000
private const val POLAC_PRICE_PER_SUBJECT = 1000
private const val WAEC_PRICE_PER_SUBJECT = 1000

private val jambSubjects = listOf(
    "Use of English", "Mathematics", "Physics", "Chemistry", "Biology", "Economics", "Government",
    "Literature in English", "Commerce", "Accounting", "Geography", "Christian Religious Studies",
    "Islamic Religious Studies", "Agricultural Science"
)

private val waecSubjects = listOf(
    "English Language", "Mathematics", "Biology", "Chemistry", "Physics", "Economics", "Government",
    "Literature in English", "Commerce", "Financial Accounting", "Geography", "Agricultural Science",
    "Computer Studies", "Data Processing", "Civic Education", "Christian Religious Studies",
    "Islamic Religious Studies"
)

/**
 * NECO reuses the WAEC list object itself, so both exams always offer the same seventeen subjects.
 */
private val necoSubjects = waecSubjects

private val nabtebSubjects = listOf(
    "English Language", "Mathematics", "Biology", "Chemistry", "Physics", "Economics", "Government",
    "Commerce", "Financial Accounting", "Geography", "Agricultural Science", "Computer Studies",
    "Civic Education"
)

private val polacSubjects = listOf(
    "English Language", "Mathematics", "Current Affairs", "General Knowledge", "Logical Reasoning",
    "Verbal Reasoning", "Quantitative Reasoning"
)

private val ndaSubjects = listOf(
    "English Language", "Mathematics", "Physics", "Chemistry", "Biology", "Economics", "Geography",
    "Current Affairs", "General Knowledge"
)

/**
 * Takes the student's name and email only to display them and to pass them unchanged into
 * onProceedToPayment together with the purchase.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BuyMaterialsScreen(
    studentName: String,
    studentEmail: String,
    onBack: () -> Unit,
    onProceedToPayment: (MaterialPurchase, String, String) -> Unit
) {
    // Starts empty, and the empty name matches no branch below. That gives no subjects, a price of
    // zero and hides every step after exam selection.
    var selectedExam by remember { mutableStateOf("") }
    // Holds subjects in the order they were ticked, and the summary lists them in that order.
    // Compose tracks this state list, so any add, remove or clear recomposes the screen, including
    // the total and the button state.
    var selectedSubjects = remember { mutableStateListOf<String>() }

    // An unknown or empty exam name falls to an empty list, so no checkboxes are drawn.
    val examSubjects = when (selectedExam) {
        "NABTEB" -> nabtebSubjects
        "NDA" -> ndaSubjects
        "JAMB" -> jambSubjects
        "NECO" -> necoSubjects
        "WAEC" -> waecSubjects
        "POLAC" -> polacSubjects
        else -> emptyList()
    }

    // Caps how many boxes can be ticked. JAMB allows at most 4, and any other exam allows its
    // whole list, which for WAEC is 17.
    val requiredSubjectCount = if (selectedExam == "JAMB") 4 else examSubjects.size

    // The else branch gives 0, so the total stays 0 while no exam is selected.
    val pricePerSubject = when (selectedExam) {
        "NABTEB" -> NABTEB_PRICE_PER_SUBJECT
        "NDA" -> NDA_PRICE_PER_SUBJECT
        "JAMB" -> JAMB_PRICE_PER_SUBJECT
        "NECO" -> NECO_PRICE_PER_SUBJECT
        "WAEC" -> WAEC_PRICE_PER_SUBJECT
        "POLAC" -> POLAC_PRICE_PER_SUBJECT
        else -> 0
    }

    // Derived fresh each recomposition rather than stored. For example, 4 JAMB subjects give 4 ×
    // 1000 = 4000, and all 17 WAEC subjects give 17000.
    val total = selectedSubjects.size * pricePerSubject

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Buy Study Materials") },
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
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {

            item { Spacer(Modifier.height(4.dp)) }

            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("Student", fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(5.dp))
                        Text(studentName)
                        Text(
                            studentEmail,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp
                        )
                    }
                }
            }

            item {
                Text(
                    "1. Select Examination",
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            item {
                Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {

                    val examButtons = listOf("JAMB", "WAEC", "NECO", "NABTEB", "POLAC", "NDA")

                    // Splits the six exam names into three rows of two. Each button takes weight 1
                    // so the two share the row width equally.
                    examButtons.chunked(2).forEach { rowExams ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            rowExams.forEach { exam ->
                                if (selectedExam == exam) {
                                    Button(
                                        onClick = {
                                            if (selectedExam != exam) {
                                                selectedSubjects.clear()
                                            }
                                        },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(13.dp)
                                    ) {
                                        Icon(Icons.Default.CheckCircle, contentDescription = null)
                                        Spacer(Modifier.size(5.dp))
                                        Text(exam)
                                    }
                                } else {
                                    // Tapping another exam switches to it and clears the old
                                    // subjects. Otherwise names from the previous exam could stay
                                    // selected and be counted in the total.
                                    OutlinedButton(
                                        onClick = {
                                            selectedExam = exam
                                            selectedSubjects.clear()
                                        },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(13.dp)
                                    ) {
                                        Text(exam)
                                    }
                                }
                            }
                            // If a row held a single button, this spacer would take the other half
                            // of the width. With the six names here, every row has two.
                            if (rowExams.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }

            // The subject picker, summary and payment button are added only after an exam has been
            // chosen.
            if (selectedExam.isNotBlank()) {
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(17.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant
                        )
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(
                                "2. Select Subjects",
                                fontSize = 19.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                if (selectedExam == "JAMB")
                                    "Select exactly 4 subjects for JAMB."
                                else
                                    "Select the subjects you want to purchase.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 13.sp
                            )
                            Spacer(Modifier.height(12.dp))

                            // One checkbox row per subject of the chosen exam. The checked state
                            // is read from the shared list, so it stays in step with the summary
                            // below.
                            examSubjects.forEach { subject ->
                                val checked = selectedSubjects.contains(subject)
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Checkbox(
                                        checked = checked,
                                        onCheckedChange = {
                                            if (checked) {
                                                selectedSubjects.remove(subject)
                                            } else {
                                                // When the cap is reached, a tap on an unticked box
                                                // is ignored and nothing is shown. For JAMB, a fifth
                                                // subject cannot be added until one of the four is
                                                // unticked.
                                                if (selectedSubjects.size < requiredSubjectCount) {
                                                    selectedSubjects.add(subject)
                                                }
                                            }
                                        }
                                    )
                                    Text(
                                        subject,
                                        modifier = Modifier.weight(1f),
                                        fontSize = 14.sp
                                    )
                                }
                            }
                        }
                    }
                }

                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(17.dp)
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(
                                "Purchase Summary",
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.height(8.dp))
                            // Shows the exam name as stored, such as JAMB.
                            Text("Examination: $selectedExam")
                            Text("Subjects selected: ${selectedSubjects.size}")
                            if (selectedSubjects.isNotEmpty()) {
                                Spacer(Modifier.height(6.dp))
                                // Lists each selected subject with a check mark, in the order the
                                // boxes were ticked.
                                selectedSubjects.forEach {
                                    Row(horizontalArrangement = Arrangement.Start) {
                                        Text(
                                            "✓ ",
                                            color = MaterialTheme.colorScheme.primary
                                        )
                                        Text(it)
                                    }
                                }
                            }
                            Spacer(Modifier.height(12.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text("Total", fontWeight = FontWeight.Bold, fontSize = 17.sp)
                                Text(
                                    "₦$total",
                                    color = MaterialTheme.colorScheme.primary,
                                    fontSize = 22.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                }

                item {
                    // Payment is allowed only with at least one subject, and for JAMB only with
                    // exactly 4. Because the cap stops JAMB at 4, the second test in practice
                    // means fewer than 4. Three JAMB subjects give false.
                    val enabled = selectedSubjects.isNotEmpty() &&
                            !(selectedExam == "JAMB" && selectedSubjects.size != 4)

                    Button(
                        onClick = {
                            if (enabled) {
                                onProceedToPayment(
                                    MaterialPurchase(
                                        selectedExam,
                                        selectedSubjects.toList(),
                                        total
                                    ),
                                    studentName,
                                    studentEmail
                                )
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(54.dp),
                        enabled = enabled,
                        shape = RoundedCornerShape(15.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.primary
                        )
                    ) {
                        Text("Proceed to Payment", fontWeight = FontWeight.Bold)
                    }

                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = when {
                            selectedExam == "JAMB" && selectedSubjects.size < 4 ->
                                "Please select ${4 - selectedSubjects.size} more subject(s) for JAMB."
                            selectedSubjects.isEmpty() ->
                                "Select at least one subject to continue."
                            else -> "You will be redirected to secure payment."
                        },
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }

            // Adds space after the last item so the hint text is not the final thing at the bottom
            // edge of the scroll.
            item { Spacer(Modifier.height(48.dp)) }
        }
    }
}
