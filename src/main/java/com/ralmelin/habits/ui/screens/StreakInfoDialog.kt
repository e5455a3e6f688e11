/*
 * Shows a modal explanation of how habit streaks behave, built on a Material 3 AlertDialog. The
 * caller owns the visibility state. Both a tap outside the dialog and the "Got it" button invoke
 * onDismiss. The dialog never removes itself, so the caller must stop composing it in that
 * callback.
 */
package com.ralmelin.habits.ui.screens

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun StreakInfoDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onDismiss,
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("Got it")
            }
        },
        title = { 
            Text(
                "How Streaks Work", 
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
            ) 
        },
        text = {
            val primaryColor = MaterialTheme.colorScheme.primary
            val streakDesc = buildAnnotatedString {
                // The whole body is one annotated string, so the highlighted words inherit the
                // Text's size and line height. Each withStyle span changes only weight and color,
                // using the theme's primary color read above.
                append("• A ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = primaryColor)) {
                    append("streak")
                }
                // A double newline ends each bullet, which gives paragraph gaps inside a single
                // Text without extra layout.
                append(" is the number of consecutive days you've completed a habit.\n\n")
                append("• Your streak is stored as a plain integer and is ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = primaryColor)) {
                    append("never reset")
                }
                append(" by the app.\n\n")
                append("• If you miss a day, your streak simply stops growing. You can pick up right where you left off — no pressure, no punishment. That's just how we think.\n\n")
                append("• If you want to start fresh, you can ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = primaryColor)) {
                    append("reset")
                }
                append(" the streak counter to 0 via Edit Habit.\n\n")
                append("• ")
                withStyle(SpanStyle(fontWeight = FontWeight.Bold, color = primaryColor)) {
                    append("Sleep Rebalance:")
                }
                // This text only describes the rebalance behaviour. Nothing in this dialog detects
                // late sleep or shows the banner.
                append(" If you sleep after midnight, your evening check-in may be counted for the previous day instead. You'll see a suggestion banner in the morning if this is detected.")
            }
            
            Text(
                text = streakDesc,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                lineHeight = 22.sp
            ) 
        }
    )
}
