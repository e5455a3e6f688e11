/*
 * Picks the Material 3 color scheme for the app and wraps content in MaterialTheme. Dynamic
 * wallpaper-based colors are used only when the caller asks for them and the device runs Android
 * 12 (API 31, S) or newer. In every other case the fixed dark or light scheme applies, built from
 * the Color.kt constants, and darkTheme chooses between them.
 */
package com.ralmelin.habits.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Color roles not listed here keep darkColorScheme's default values.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Violet80,
    onPrimary = Color(0xFF2E1065),
    primaryContainer = Violet40,
    onPrimaryContainer = Color(0xFFEDE9FE),
    secondary = Mint80,
    onSecondary = Color(0xFF003822),
    secondaryContainer = MintDark,
    onSecondaryContainer = Color(0xFFD1FAE5),
    tertiary = MintLight,
    background = DarkBackground,
    onBackground = DarkOnSurface,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkOnSurfaceVariant,
)

private val LightColorScheme = lightColorScheme(
    primary = VioletPrimary,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFEDE9FE),
    onPrimaryContainer = Color(0xFF3B1282),
    secondary = MintPrimary,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFD1FAE5),
    onSecondaryContainer = Color(0xFF064E3B),
    tertiary = Color(0xFF0D9488),
    background = LightBackground,
    onBackground = LightOnSurface,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightOnSurfaceVariant,
)

/**
 * darkTheme follows the system setting unless overridden. dynamicColor defaults to false, so
 * callers get the fixed schemes unless they opt in.
 */
@Composable
fun IndicHabitsTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // The branches are checked in order, so the dynamic branch wins whenever it applies. For
    // example, with dynamicColor true on SDK 30 in dark mode, the first branch fails the version
    // check and DarkColorScheme is used.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
