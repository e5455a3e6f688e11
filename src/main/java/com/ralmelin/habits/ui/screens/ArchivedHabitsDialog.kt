package com.ralmelin.habits.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralmelin.habits.data.HabitEntity
import com.ralmelin.habits.ui.components.HabitIcons

@Composable
fun ArchivedHabitsDialog(
    archivedHabits: List<HabitEntity>,
    onDismiss: () -> Unit,
    onRestore: (Long) -> Unit,
    onDelete: (HabitEntity) -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onDismiss, shape = RoundedCornerShape(12.dp)) {
                Text("Close")
            }
        },
        title = {
            Text(
                "Archived Habits",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
            )
        },
        text = {
            if (archivedHabits.isEmpty()) {
                Text("No archived habits", style = MaterialTheme.typography.bodyMedium)
            } else {
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    archivedHabits.forEach { habit ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(HabitIcons.getIcon(habit.iconName), contentDescription = null, tint = habitColor(habit.colorHex))
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(habit.title, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
                            TextButton(onClick = { onRestore(habit.id) }) {
                                Text("Restore")
                            }
                            TextButton(onClick = { onDelete(habit) }) {
                                Text("Delete", color = MaterialTheme.colorScheme.error)
                            }
                        }
                    }
                }
            }
        }
    )
}
