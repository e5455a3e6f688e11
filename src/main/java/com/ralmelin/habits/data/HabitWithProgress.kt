/*
 * Holds one habit together with values derived from its parsed completion dates, relative to one
 * given day.
 */
package com.ralmelin.habits.data

import java.time.LocalDate

data class HabitWithProgress(
    val habit: HabitEntity,
    val isScheduledToday: Boolean,
    val isCompletedToday: Boolean,
    val currentStreak: Int,
    val bestStreak: Int,
    val totalCompletions: Int,
    val completedDates: Set<LocalDate>
)
