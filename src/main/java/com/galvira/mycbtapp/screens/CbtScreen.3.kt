package com.galvira.mycbtapp.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Composables for the loading state and for the screens that report an
// already-completed exam or a required payment, each with a go-back button.
@Composable
private fun CbtScreenLoading(
    color: Color
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The indicator and message share one color, and this state has no button, so it stays
        // until the caller shows another screen.
        CircularProgressIndicator(color = color)
        Spacer(Modifier.height(18.dp))
        Text(
            "Checking examination status...",
            color = color,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun CbtScreenCompleted(
    isMock: Boolean,
    mockNumber: Int,
    finalNumber: Int,
    color: Color,
    bodyColor: Color,
    onGoBack: () -> Unit,
    buttonTextColor: Color
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only one number is shown: mockNumber when isMock is true, finalNumber otherwise, so the
        // other may hold any value.
        Text(
            if (isMock) "Mock CBT $mockNumber Already Completed" else "Final CBT $finalNumber Already Completed",
            color = color,
            fontSize = 23.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(14.dp))
        Text(
            if (isMock) "You have already completed this Mock CBT. It cannot be taken again." else "You have already completed this Final CBT. It cannot be taken again.",
            color = bodyColor,
            fontSize = 15.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        Button(
            onClick = onGoBack,
            colors = ButtonDefaults.buttonColors(containerColor = color)
        ) {
            Text("Go Back", color = buttonTextColor)
        }
    }
}

@Composable
private fun CbtScreenPaymentRequired(
    isFinal: Boolean,
    isMock: Boolean,
    sessionNumber: Int,
    color: Color,
    paymentAmount: Int,
    bodyColor: Color,
    onGoBack: () -> Unit,
    buttonTextColor: Color
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            when {
                // isFinal is checked before isMock, so if both are true the Final title is shown;
                // sessionNumber appears only when neither flag is set.
                isFinal -> "Final CBT Access"
                isMock -> "Mock CBT Access"
                else -> "Session $sessionNumber Payment Required"
            },
            color = color,
            fontSize = 23.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(14.dp))
        // The same message is shown for final, mock and session access. paymentAmount is inserted
        // as a plain integer, so 5000 renders as "₦5000" with no grouping separator.
        Text(
            "Payment of ₦$paymentAmount is required before you can start this examination.",
            color = bodyColor,
            fontSize = 15.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        // Go Back is the only action here. The button is filled with the title color, so
        // buttonTextColor must contrast with it.
        Button(
            onClick = onGoBack,
            colors = ButtonDefaults.buttonColors(containerColor = color)
        ) {
            Text("Go Back", color = buttonTextColor)
        }
    }
}
