/*
 * Holds a habit's id, title, a date, and whether that habit was previously completed.
 */
package com.ralmelin.habits.ui

import java.time.LocalDate

data class UndoAction(
    val habitId: Long,
    val habitTitle: String,
    val date: LocalDate,
    val previouslyCompleted: Boolean
)
