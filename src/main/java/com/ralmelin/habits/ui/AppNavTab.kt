/*
 * Enumerates three fixed tabs, TODAY, CALENDAR and SETTINGS, as enum constants.
 */
package com.ralmelin.habits.ui

enum class AppNavTab {
    TODAY, CALENDAR, SETTINGS
}
