/*
 * Draws one subject section of a question list. It shows the subject name at items[index], then
 * one clickable row for each question in questionsState whose subject matches. A row gets an
 * "Answered" tag when answers holds an entry for that question's id. Tapping a row writes the
 * chosen subject and question into the shared index states and sets showQuestionGrid to false. The
 * questions are filtered again on each composition, so the rows follow changes to questionsState.
 */
package com.galvira.mycbtapp.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SubjectQuestionItem(
    private val items: List<String>,
    private val darkBlue: Color,
    private val questionsState: MutableState<List<JambQuestion>>,
    private val registeredSubjects: List<String>,
    private val borderGray: Color,
    private val currentSubjectIndex: MutableIntState,
    private val currentQuestionIndex: MutableIntState,
    private val showQuestionGrid: MutableState<Boolean>,
    private val black: Color,
    private val answers: SnapshotStateMap<String, String>,
    private val green: Color
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val subject = items[index]
        Text(
            text = subject,
            modifier = Modifier.padding(vertical = 7.dp),
            color = darkBlue,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )

        // The filter keeps the list order, so questionIdx is the question's position within this
        // subject. The same number appears in the row label and is stored in currentQuestionIndex.
        val subjectQuestions = questionsState.value.filter { subjectsMatch(subject, it.subject) }

        subjectQuestions.forEachIndexed { questionIdx, question ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // If no registered subject matches, indexOfFirst returns -1, and
                        // coerceAtLeast turns that into 0, which selects the first registered
                        // subject.
                        val subjectIdx = registeredSubjects.indexOfFirst { subjectsMatch(it, subject) }
                        currentSubjectIndex.intValue = subjectIdx.coerceAtLeast(0)
                        currentQuestionIndex.intValue = questionIdx
                        showQuestionGrid.value = false
                    }
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label keeps the first 50 characters and adds "..." only when text was cut,
                // so a question of exactly 50 characters shows in full.
                Text(
                    text = "${questionIdx + 1}. ${question.question.take(50)}${if (question.question.length > 50) "..." else ""}",
                    modifier = Modifier.weight(1f),
                    color = black,
                    fontSize = 13.sp
                )

                if (answers.containsKey(question.id)) {
                    Text("Answered", color = green, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            HorizontalDivider(color = borderGray)
        }
    }
}
