/*
 * Holds a fixed catalogue of habit icons and turns a stored key back into its image. getIcon
 * searches allIcons by name, so any key saved for a habit must match one entry's name, ignoring
 * case, to show its own icon.
 */
package com.ralmelin.habits.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.DirectionsRun
import androidx.compose.material.icons.automirrored.filled.DirectionsWalk
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Eco
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.LocalDrink
import androidx.compose.material.icons.filled.NightlightRound
import androidx.compose.material.icons.filled.SelfImprovement
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.ui.graphics.vector.ImageVector

object HabitIcons {
    /**
     * Each name here is distinct, so a lookup finds at most one entry; list order is the order a
     * picker iterating allIcons would show.
     */
    val allIcons = listOf(
        HabitIconItem("leaf", "Plant", Icons.Default.Eco),
        HabitIconItem("book", "Reading", Icons.AutoMirrored.Filled.MenuBook),
        HabitIconItem("fitness", "Exercise", Icons.Default.FitnessCenter),
        HabitIconItem("water", "Hydration", Icons.Default.LocalDrink),
        HabitIconItem("meditation", "Mindfulness", Icons.Default.SelfImprovement),
        HabitIconItem("code", "Coding", Icons.Default.Terminal),
        HabitIconItem("walk", "Walking", Icons.AutoMirrored.Filled.DirectionsWalk),
        HabitIconItem("run", "Running", Icons.AutoMirrored.Filled.DirectionsRun),
        HabitIconItem("sun", "Morning", Icons.Default.WbSunny),
        HabitIconItem("sleep", "Rest", Icons.Default.NightlightRound)
    )

    /**
     * Names are compared ignoring case, so "BOOK" gives MenuBook. An unknown or empty name falls
     * back to Eco, the same image as the "leaf" entry, so callers never receive null.
     */
    fun getIcon(name: String): ImageVector {
        return allIcons.find { it.name.equals(name, ignoreCase = true) }?.icon ?: Icons.Default.Eco
    }
}
