/*
 * Draws one session as a white card and picks its button from the session's status string. The
 * rows of text come straight from the MySessionItem fields, and a `when` over `status` chooses one
 * of three buttons. Only the last of those buttons is wired to the caller's `onClick`. The button
 * labels come from `ComposableSingletonsSessionScreen` rather than being written here.
 */
package com.galvira.mycbtapp.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvira.mycbtapp.screens.ComposableSingletonsSessionScreen

// One session: its title and details, and a button that is Completed, Locked or Start Session
// after the status; only Start Session calls onClick.
@Composable
internal fun SessionCard(session: MySessionItem, onClick: () -> Unit) {
    // Full width with vertical padding only, so cards stacked in a list get 12dp between them and
    // no side inset beyond the parent's.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp)
    ) {
        Column(Modifier.padding(16.dp)) {
            // The first line joins exam type and category with a bullet, in the accent blue and
            // small bold type.
            Text("${session.examType} • ${session.category}", color = Color(0xFF1976D2), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text(session.title, color = Color(0xFF111111), fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(session.subtitle, color = Color(0xFF6B7280), fontSize = 13.sp)
            Spacer(Modifier.height(8.dp))
            // Subjects, questions and duration are interpolated as they stand, so any units or
            // wording must already be inside those values.
            Text("${session.subjects} • ${session.questions} • ${session.duration}", color = Color(0xFF111111), fontSize = 13.sp)
            Text("Starts: ${session.startDate}", color = Color(0xFF6B7280), fontSize = 12.sp)
            Spacer(Modifier.height(12.dp))
            // Status is compared as exact, case-sensitive strings. Any other value falls to `else`
            // and gets the active Start Session button, including an empty status or "completed"
            // in lower case. "Completed" gets a disabled button with disabled colours overridden
            // to green, so it does not look greyed out. "Locked" keeps the default disabled look.
            when (session.status) {
                "Completed" -> Button(
                    onClick = {},
                    enabled = false,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(disabledContainerColor = Color(0xFFE8F7EF), disabledContentColor = Color(0xFF0B633D)),
                    content = ComposableSingletonsSessionScreen.completedButtonContent
                )
                "Locked" -> Button(
                    onClick = {},
                    enabled = false,
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletonsSessionScreen.lockedButtonContent
                )
                else -> Button(
                    onClick = onClick,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF168A57), contentColor = Color.White),
                    content = ComposableSingletonsSessionScreen.startSessionButtonContent
                )
            }
        }
    }
}
