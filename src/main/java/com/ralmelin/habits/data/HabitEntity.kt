package com.ralmelin.habits.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * targetDaysMask uses bit 0 for Monday through bit 6 for Sunday, as StreakCalculator reads it.
 */
@Entity(tableName = "habits")
data class HabitEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val description: String,
    val targetDaysMask: Int,
    val colorHex: String,
    val iconName: String,
    val createdAt: Long = System.currentTimeMillis(),
    val isArchived: Boolean = false
)
