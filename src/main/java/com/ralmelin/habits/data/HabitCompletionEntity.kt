package com.ralmelin.habits.data

import androidx.room.Entity

/**
 * One row per habit and day; completedDate is ISO yyyy-MM-dd text.
 */
@Entity(tableName = "habit_completions", primaryKeys = ["habitId", "completedDate"])
data class HabitCompletionEntity(
    val habitId: Long,
    val completedDate: String,
    val completedAt: Long
)
