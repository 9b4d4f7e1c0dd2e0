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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Tab for one subject: its title, question count and a bar that marks the selected tab.
@Composable
private fun SubjectTab(
    title: String,
    selected: Boolean,
    questionCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Padding comes after clickable and background, so the whole rounded tile, padding included,
    // is tinted and takes taps.
    Column(
        modifier = modifier
            .background(if (selected) Color(0xFFE8F1FF) else Color(0xFFF1F3F5), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 3.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, color = if (selected) Color(0xFF0D47A1) else Color(0xFF333333), fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(2.dp))
        // A count of 25 shows as "25 Q".
        Text("$questionCount Q", color = if (selected) Color(0xFF0D47A1) else Color.Gray, fontSize = 9.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(4.dp))
        // The bar fills the tab's width, so its length follows whatever width the caller's
        // modifier gives the tab.
        Box(Modifier.fillMaxWidth().height(3.dp).background(if (selected) Color(0xFF168A57) else Color(0xFFD5DAE1)))
    }
}

// One answer row: radio button, round letter badge and the answer text.
@Composable
private fun AnswerOption(letter: String, text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) Color(0xFFE3F2FD) else Color(0xFFF1F4F8), RoundedCornerShape(9.dp))
            .border(if (selected) 1.5.dp else 1.dp, if (selected) Color(0xFF1976D2) else Color(0xFFD7DCE2), RoundedCornerShape(9.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button shares the row's onClick, so tapping either one selects the answer.
        RadioButton(selected = selected, onClick = onClick)
        Spacer(Modifier.width(4.dp))
        // A 50.dp corner radius on a 30.dp box is clamped to half the size, so the badge draws as
        // a circle.
        Box(
            modifier = Modifier
                .size(30.dp)
                .background(if (selected) Color(0xFF1976D2) else Color.White, RoundedCornerShape(50.dp))
                .border(1.dp, if (selected) Color(0xFF1976D2) else Color(0xFFB9C0C8), RoundedCornerShape(50.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(letter, color = if (selected) Color.White else Color(0xFF333333), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(9.dp))
        // The weight takes the width left after the badge and spacers, so long answers wrap inside
        // the row instead of overflowing it.
        Text(
            text = text,
            color = Color(0xFF111111),
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            lineHeight = 21.sp,
            modifier = Modifier.weight(1f)
        )
    }
}
