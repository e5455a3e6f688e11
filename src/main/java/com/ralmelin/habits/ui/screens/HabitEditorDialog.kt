package com.ralmelin.habits.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralmelin.habits.data.HabitEntity
import com.ralmelin.habits.domain.StreakCalculator
import com.ralmelin.habits.ui.components.HabitIcons
import com.ralmelin.habits.ui.theme.HabitColors

// Index i is mask bit i: bit 0 is Monday through bit 6 for Sunday.
internal val dayLabels = listOf("Mo", "Tu", "We", "Th", "Fr", "Sa", "Su")

@Composable
fun HabitEditorDialog(
    editingHabit: HabitEntity?,
    onDismiss: () -> Unit,
    onSave: (Long?, String, String, Int, String, String) -> Unit,
    onArchive: (Long, Boolean) -> Unit,
    onDelete: (HabitEntity) -> Unit
) {
    // Keyed on the habit, so opening another one starts from its own values; a new habit is
    // scheduled every day.
    var title by remember(editingHabit) { mutableStateOf(editingHabit?.title ?: "") }
    var description by remember(editingHabit) { mutableStateOf(editingHabit?.description ?: "") }
    var mask by remember(editingHabit) { mutableIntStateOf(editingHabit?.targetDaysMask ?: StreakCalculator.ALL_DAYS_MASK) }
    var colorHex by remember(editingHabit) { mutableStateOf(editingHabit?.colorHex ?: HabitColors.first()) }
    var iconName by remember(editingHabit) { mutableStateOf(editingHabit?.iconName ?: HabitIcons.allIcons.first().name) }
    val color = habitColor(colorHex)

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                if (editingHabit == null) "New Habit" else "Edit Habit",
                style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold)
            )
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Title") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text("Description") },
                    modifier = Modifier.fillMaxWidth()
                )

                Text("Days", style = MaterialTheme.typography.labelLarge)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    dayLabels.forEachIndexed { index, label ->
                        val bit = 1 shl index
                        val selected = (mask and bit) != 0
                        Box(
                            modifier = Modifier
                                .size(32.dp)
                                .clip(CircleShape)
                                .background(if (selected) color else MaterialTheme.colorScheme.surfaceVariant)
                                .toggleable(value = selected, onValueChange = { mask = mask xor bit }),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                label,
                                style = MaterialTheme.typography.labelMedium,
                                color = if (selected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }

                Text("Colour", style = MaterialTheme.typography.labelLarge)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    HabitColors.forEach { hex ->
                        Box(
                            modifier = Modifier
                                .size(26.dp)
                                .clip(CircleShape)
                                .background(habitColor(hex))
                                .then(
                                    if (hex == colorHex) {
                                        Modifier.border(3.dp, MaterialTheme.colorScheme.onSurface, CircleShape)
                                    } else {
                                        Modifier
                                    }
                                )
                                .selectable(selected = hex == colorHex, onClick = { colorHex = hex })
                                .semantics { contentDescription = hex }
                        )
                    }
                }

                Text("Icon", style = MaterialTheme.typography.labelLarge)
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    HabitIcons.allIcons.forEach { item ->
                        val selected = item.name == iconName
                        Column(
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(if (selected) color.copy(alpha = 0.2f) else Color.Transparent)
                                .selectable(selected = selected, onClick = { iconName = item.name })
                                .padding(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(item.icon, contentDescription = null, tint = if (selected) color else MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(item.label, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }

                // Archive and delete apply only to a habit that is already stored.
                if (editingHabit != null) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = { onArchive(editingHabit.id, true) }, shape = RoundedCornerShape(12.dp)) {
                            Text("Archive")
                        }
                        TextButton(onClick = { onDelete(editingHabit) }) {
                            Text("Delete", color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { onSave(editingHabit?.id, title, description, mask, colorHex, iconName) },
                shape = RoundedCornerShape(12.dp)
            ) {
                Text("Save")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        }
    )
}
