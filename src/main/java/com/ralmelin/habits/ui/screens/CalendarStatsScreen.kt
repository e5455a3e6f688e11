package com.ralmelin.habits.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Circle
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.ralmelin.habits.data.HabitWithProgress
import com.ralmelin.habits.domain.StreakCalculator
import com.ralmelin.habits.ui.components.HabitIcons
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

@Composable
fun CalendarStatsScreen(
    habitsWithProgress: List<HabitWithProgress>,
    selectedMonth: YearMonth,
    selectedCalendarDate: LocalDate?,
    currentDate: LocalDate,
    onPreviousMonth: () -> Unit,
    onNextMonth: () -> Unit,
    onSelectDate: (LocalDate) -> Unit
) {
    // The month's rate counts its days up to today only; a month after today gives 0.
    val monthStart = selectedMonth.atDay(1)
    val monthEnd = minOf(selectedMonth.atEndOfMonth(), currentDate)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Card(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = onPreviousMonth) {
                            Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Previous month")
                        }
                        Text(
                            text = selectedMonth.format(DateTimeFormatter.ofPattern("MMMM yyyy")),
                            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                            textAlign = TextAlign.Center,
                            modifier = Modifier.weight(1f)
                        )
                        IconButton(onClick = onNextMonth) {
                            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Next month")
                        }
                    }
                    MonthGrid(habitsWithProgress, selectedMonth, selectedCalendarDate, currentDate, onSelectDate)
                }
            }
        }

        item {
            SelectedDayCard(habitsWithProgress, selectedCalendarDate)
        }

        items(habitsWithProgress, key = { it.habit.id }) { item ->
            val rate = StreakCalculator.calculateCompletionRate(
                item.habit.targetDaysMask,
                item.completedDates,
                monthStart,
                monthEnd
            )
            HabitStatsCard(item, rate)
        }
    }
}

@Composable
private fun MonthGrid(
    habitsWithProgress: List<HabitWithProgress>,
    selectedMonth: YearMonth,
    selectedCalendarDate: LocalDate?,
    currentDate: LocalDate,
    onSelectDate: (LocalDate) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth()) {
        dayLabels.forEach { label ->
            Text(
                label,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f)
            )
        }
    }
    // Weeks start on Monday: the first row is padded with the days before the 1st.
    val leadingBlanks = selectedMonth.atDay(1).dayOfWeek.value - 1
    val cells = List<LocalDate?>(leadingBlanks) { null } + (1..selectedMonth.lengthOfMonth()).map { selectedMonth.atDay(it) }
    cells.chunked(7).forEach { week ->
        Row(modifier = Modifier.fillMaxWidth()) {
            for (i in 0 until 7) {
                val date = week.getOrNull(i)
                Box(modifier = Modifier.weight(1f).aspectRatio(1f).padding(2.dp)) {
                    if (date != null) {
                        val doneCount = habitsWithProgress.count { it.completedDates.contains(date) }
                        DayCell(date, doneCount, date == selectedCalendarDate, date == currentDate, onSelectDate)
                    }
                }
            }
        }
    }
}

@Composable
private fun DayCell(
    date: LocalDate,
    doneCount: Int,
    isSelected: Boolean,
    isToday: Boolean,
    onSelectDate: (LocalDate) -> Unit
) {
    val background = when {
        isSelected -> MaterialTheme.colorScheme.primary
        doneCount > 0 -> MaterialTheme.colorScheme.secondaryContainer
        else -> Color.Transparent
    }
    val textColor = if (isSelected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clip(CircleShape)
            .background(background)
            .then(if (isToday) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, CircleShape) else Modifier)
            .selectable(selected = isSelected, onClick = { onSelectDate(date) })
            .semantics { contentDescription = date.toString() },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            "${date.dayOfMonth}",
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = if (isToday) FontWeight.Bold else FontWeight.Normal),
            color = textColor
        )
        if (doneCount > 0) {
            Text("✓$doneCount", style = MaterialTheme.typography.labelSmall, color = textColor)
        }
    }
}

@Composable
private fun SelectedDayCard(habitsWithProgress: List<HabitWithProgress>, selectedCalendarDate: LocalDate?) {
    Card(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (selectedCalendarDate == null) {
                Text("Tap a day to see what was done", style = MaterialTheme.typography.bodyMedium)
                return@Column
            }
            Text(
                selectedCalendarDate.format(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy")),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )
            if (habitsWithProgress.isEmpty()) {
                Text("No habits yet", style = MaterialTheme.typography.bodyMedium)
            }
            habitsWithProgress.forEach { item ->
                val done = item.completedDates.contains(selectedCalendarDate)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        if (done) Icons.Filled.CheckCircle else Icons.Outlined.Circle,
                        contentDescription = null,
                        tint = if (done) habitColor(item.habit.colorHex) else MaterialTheme.colorScheme.outline
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        "${item.habit.title}: ${if (done) "done" else "not done"}",
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}

@Composable
private fun HabitStatsCard(item: HabitWithProgress, monthRate: Int) {
    val color = habitColor(item.habit.colorHex)
    Card(shape = RoundedCornerShape(16.dp), modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(HabitIcons.getIcon(item.habit.iconName), contentDescription = null, tint = color)
                Spacer(modifier = Modifier.width(8.dp))
                Text(item.habit.title, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
            }
            Row(modifier = Modifier.fillMaxWidth()) {
                StatItem("Current streak", "${item.currentStreak}", Modifier.weight(1f))
                StatItem("Best streak", "${item.bestStreak}", Modifier.weight(1f))
                StatItem("Total", "${item.totalCompletions}", Modifier.weight(1f))
                StatItem("This month", "$monthRate%", Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun StatItem(label: String, value: String, modifier: Modifier) {
    // Merged so that a value is read together with its label.
    Column(
        modifier = modifier.semantics(mergeDescendants = true) {},
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
