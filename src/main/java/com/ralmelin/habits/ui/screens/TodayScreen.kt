package com.ralmelin.habits.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ralmelin.habits.data.HabitWithProgress
import com.ralmelin.habits.domain.StreakCalculator
import com.ralmelin.habits.ui.components.HabitIcons
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * A habit's colour is stored as "#RRGGBB" text from HabitColors.
 */
internal fun habitColor(colorHex: String): Color = Color(android.graphics.Color.parseColor(colorHex))

@Composable
fun TodayScreen(
    habitsWithProgress: List<HabitWithProgress>,
    currentDate: LocalDate,
    showOnlyScheduledToday: Boolean,
    onToggleFilter: () -> Unit,
    onToggleComplete: (HabitWithProgress) -> Unit,
    onEditHabit: (HabitWithProgress) -> Unit,
    onAddHabit: () -> Unit
) {
    // The filter only hides rows; completions of unscheduled habits still count.
    val visibleHabits = if (showOnlyScheduledToday) {
        habitsWithProgress.filter { it.isScheduledToday }
    } else {
        habitsWithProgress
    }

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        Text(
            text = currentDate.format(DateTimeFormatter.ofPattern("EEEE, d MMMM")),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            modifier = Modifier.padding(top = 12.dp)
        )
        // The add button sits up here, where the snackbars shown at the bottom cannot cover it.
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            FilterChip(
                selected = showOnlyScheduledToday,
                onClick = onToggleFilter,
                label = { Text("Scheduled today") },
                leadingIcon = if (showOnlyScheduledToday) {
                    { Icon(Icons.Default.Check, contentDescription = null) }
                } else {
                    null
                }
            )
            Spacer(modifier = Modifier.weight(1f))
            Button(onClick = onAddHabit, shape = RoundedCornerShape(12.dp)) {
                Icon(Icons.Default.Add, contentDescription = "Add habit")
                Spacer(modifier = Modifier.width(4.dp))
                Text("New")
            }
        }

        if (visibleHabits.isEmpty()) {
            Text(
                text = if (showOnlyScheduledToday) "No habits scheduled for today" else "No habits yet. Tap New to add one.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 24.dp)
            )
        } else {
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                // Room below the last row, so that it can scroll clear of a snackbar.
                contentPadding = PaddingValues(bottom = 88.dp)
            ) {
                items(visibleHabits, key = { it.habit.id }) { item ->
                    HabitRow(item = item, onToggleComplete = onToggleComplete, onEditHabit = onEditHabit)
                }
            }
        }
    }
}

@Composable
private fun HabitRow(
    item: HabitWithProgress,
    onToggleComplete: (HabitWithProgress) -> Unit,
    onEditHabit: (HabitWithProgress) -> Unit
) {
    val habit = item.habit
    val color = habitColor(habit.colorHex)
    Card(
        onClick = { onEditHabit(item) },
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
        modifier = Modifier.fillMaxWidth()
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier.size(44.dp).clip(CircleShape).background(color.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(HabitIcons.getIcon(habit.iconName), contentDescription = null, tint = color)
            }
            Spacer(modifier = Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = habit.title,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                )
                if (habit.description.isNotBlank()) {
                    Text(
                        text = habit.description,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                Text(
                    text = "${StreakCalculator.formatSchedule(habit.targetDaysMask)} · Streak ${item.currentStreak} · Best ${item.bestStreak}",
                    style = MaterialTheme.typography.labelMedium,
                    color = color
                )
            }
            Checkbox(
                checked = item.isCompletedToday,
                onCheckedChange = { onToggleComplete(item) },
                colors = CheckboxDefaults.colors(checkedColor = color),
                modifier = Modifier.semantics { contentDescription = "Done: ${habit.title}" }
            )
        }
    }
}
