/*
 * Pairs a lookup key and a display label with the vector image it draws.
 */
package com.ralmelin.habits.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class HabitIconItem(
    val name: String,
    val label: String,
    val icon: ImageVector
)
