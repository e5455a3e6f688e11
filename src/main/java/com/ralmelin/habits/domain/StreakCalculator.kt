package com.ralmelin.habits.domain

import java.time.DayOfWeek
import java.time.LocalDate

/**
 * Bit 0 is Monday through bit 6 for Sunday. A zero or negative mask means every day.
 */
object StreakCalculator {
    const val WEEKDAYS_MASK = 0b0011111 // Mon-Fri (bit 0 = Monday, bit 6 = Sunday)
    const val WEEKENDS_MASK = 0b1100000 // Sat-Sun
    const val ALL_DAYS_MASK = 0b1111111 // Mon-Sun

    /**
     * Checks if the habit is scheduled for the given day of the week.
     */
    fun isDayScheduled(mask: Int, dayOfWeek: DayOfWeek): Boolean {
        // A non-positive mask counts as all seven days, so a schedule of 0 matches any day.
        val effectiveMask = if (mask <= 0) ALL_DAYS_MASK else mask
        val bitIndex = dayOfWeek.value - 1 // Monday is 1 -> bit 0, Sunday is 7 -> bit 6
        val dayFlag = 1 shl bitIndex
        return (effectiveMask and dayFlag) != 0
    }

    /**
     * Formats the weekly schedule mask into a readable short string.
     */
    fun formatSchedule(mask: Int): String {
        val effectiveMask = if (mask <= 0) ALL_DAYS_MASK else mask
        // Named labels need an exact match. 0b0011111 gives "Weekdays", but 0b0011110 gives "Tue,
        // Wed, Thu, Fri".
        if (effectiveMask == ALL_DAYS_MASK) return "Every day"
        if (effectiveMask == WEEKDAYS_MASK) return "Weekdays"
        if (effectiveMask == WEEKENDS_MASK) return "Weekends"

        val days = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")
        val activeDays = mutableListOf<String>()
        for (i in 0 until 7) {
            if ((effectiveMask and (1 shl i)) != 0) {
                activeDays.add(days[i])
            }
        }
        // Only reached when a positive mask has no bit 0-6 set, e.g. 128.
        return if (activeDays.isEmpty()) "None" else activeDays.joinToString(", ")
    }

    /**
     * Calculates the current active streak, skipping unscheduled days.
     */
    fun calculateCurrentStreak(
        mask: Int,
        completedDates: Set<LocalDate>,
        today: LocalDate
    ): Int {
        if (completedDates.isEmpty()) return 0

        var currentStreak = 0
        var checkDate: LocalDate
        val isScheduledToday = isDayScheduled(mask, today.dayOfWeek)
        val isCompletedToday = completedDates.contains(today)

        // A completion today counts even on an unscheduled day. An unchecked today neither adds
        // nor breaks; every branch resumes from yesterday.
        if (isCompletedToday) {
            currentStreak++
            checkDate = today.minusDays(1)
        } else if (isScheduledToday) {
            // Unchecked scheduled day today! Streak is preserved up to yesterday, but doesn't increase yet.
            checkDate = today.minusDays(1)
        } else {
            // Unscheduled today! Preserved up to yesterday.
            checkDate = today.minusDays(1)
        }

        // Now walk backwards from checkDate
        var safetyCounter = 0
        // Skipped unscheduled days use up the cap too, so the walk covers at most 1000 days. The
        // cap also ends a mask with no bit 0-6 set, which would otherwise skip forever.
        while (safetyCounter < 1000) { // Max streak window check 1000 days back
            safetyCounter++
            if (!isDayScheduled(mask, checkDate.dayOfWeek)) {
                // Skip unscheduled days (e.g. Saturday if weekend is skipped)
                checkDate = checkDate.minusDays(1)
                continue
            }

            if (completedDates.contains(checkDate)) {
                currentStreak++
                checkDate = checkDate.minusDays(1)
            } else {
                // Missed a scheduled day! Streak breaks.
                break
            }
        }
        return currentStreak
    }

    /**
     * Calculates the longest continuous streak.
     */
    fun calculateBestStreak(
        mask: Int,
        completedDates: Set<LocalDate>,
        today: LocalDate
    ): Int {
        if (completedDates.isEmpty()) return 0
        val sortedDates = completedDates.sorted()
        val startDate = sortedDates.first()
        // Only completions on or before today can form a run.
        if (startDate.isAfter(today)) return 0

        var bestStreak = 0
        // The run ending at iterDate. Unscheduled days leave it as is, so with the weekday mask,
        // Friday plus Monday make a run of 2.
        var runStreak = 0
        var iterDate = startDate
        while (!iterDate.isAfter(today)) {
            if (isDayScheduled(mask, iterDate.dayOfWeek)) {
                if (completedDates.contains(iterDate)) {
                    runStreak++
                    if (runStreak > bestStreak) {
                        bestStreak = runStreak
                    }
                } else {
                    runStreak = 0 // Reset
                }
            }
            iterDate = iterDate.plusDays(1)
        }
        return bestStreak
    }

    /**
     * Calculates the completion rate over a date range, only counting scheduled days.
     */
    fun calculateCompletionRate(
        mask: Int,
        completedDates: Set<LocalDate>,
        startDate: LocalDate,
        endDate: LocalDate
    ): Int {
        if (startDate.isAfter(endDate)) return 0
        var scheduledDays = 0
        var completedDays = 0
        var curr = startDate
        while (!curr.isAfter(endDate)) {
            if (isDayScheduled(mask, curr.dayOfWeek)) {
                scheduledDays++
                if (completedDates.contains(curr)) {
                    completedDays++
                }
            }
            curr = curr.plusDays(1)
        }
        // Truncates toward zero: 2 of 3 scheduled days gives 66. A range with no scheduled days
        // gives 0.
        return if (scheduledDays > 0) {
            ((completedDays.toDouble() / scheduledDays) * 100.0).toInt().coerceIn(0, 100)
        } else {
            0
        }
    }
}
