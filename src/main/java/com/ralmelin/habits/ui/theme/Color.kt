/*
 * Defines the app's raw color constants: violet and mint tones, plus the light and dark surface
 * colors that Theme.kt feeds into its fixed color schemes. It also holds a palette of hex strings
 * for per-habit colors, kept as text rather than Color values.
 */
package com.ralmelin.habits.ui.theme

import androidx.compose.ui.graphics.Color

// Violet (Primary)
val Violet80 = Color(0xFFC4B5FD)
val VioletGrey80 = Color(0xFFD4CEDB)
val Mint80 = Color(0xFFA7F3D0)

val Violet40 = Color(0xFF6D28D9)
val VioletPrimary = Color(0xFF7C3AED)
val VioletGrey40 = Color(0xFF625B71)

// Mint/Green (Accent)
val MintPrimary = Color(0xFF10B981)
/**
 * MintDark fills the dark scheme's secondaryContainer, behind pale mint text.
 */
val MintDark = Color(0xFF047857)
val MintLight = Color(0xFF6EE7B7)

// Dark theme surfaces
val DarkBackground = Color(0xFF0F0A1C)
val DarkSurface = Color(0xFF191228)
val DarkSurfaceVariant = Color(0xFF28203D)
val DarkOnSurface = Color(0xFFF1EEF8)
val DarkOnSurfaceVariant = Color(0xFFD2CCE0)

/**
 * Light counterparts of the dark surface set above, each used for the same scheme role in the
 * light theme.
 */
val LightBackground = Color(0xFFF9F7FD)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFF0ECFA)
val LightOnSurface = Color(0xFF1B1528)
val LightOnSurfaceVariant = Color(0xFF564F68)

// Habit Colors palette
val HabitColors = listOf(
    "#7C3AED", // Violet
    "#10B981", // Green
    "#0D9488", // Teal
    "#3B82F6", // Blue
    "#F59E0B", // Amber
    "#EC4899", // Pink
    "#8B5CF6", // Purple
    "#06B6D4"  // Cyan
)
