package com.ralmelin.habits.domain

import com.ralmelin.habits.domain.StreakCalculator.WEEKDAYS_MASK
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class StreakCalculatorTest {
    // 2026-12-14 is a Monday.
    private fun day(n: Int) = LocalDate.of(2026, 12, n)

    @Test
    fun currentStreakSkipsDaysOffScheduleAndBreaksOnMissedDay() {
        // Friday and Monday on weekdays: the weekend is skipped, unchecked Tuesday breaks nothing.
        assertEquals(2, StreakCalculator.calculateCurrentStreak(WEEKDAYS_MASK, setOf(day(11), day(14)), day(15)))
        // Every day: the missed Tuesday ends the run at Wednesday and Thursday.
        assertEquals(2, StreakCalculator.calculateCurrentStreak(0, setOf(day(14), day(16), day(17)), day(17)))
        // A completion on a day off the schedule still counts.
        assertEquals(2, StreakCalculator.calculateCurrentStreak(WEEKDAYS_MASK, setOf(day(11), day(12)), day(12)))
    }

    @Test
    fun bestStreakIsLongestRunUpToToday() {
        val dates = setOf(day(1), day(2), day(3), day(5), day(6), day(20))
        assertEquals(3, StreakCalculator.calculateBestStreak(0, dates, day(17)))
        assertEquals(0, StreakCalculator.calculateBestStreak(0, setOf(day(20)), day(17)))
    }

    @Test
    fun completionRateCountsScheduledDaysOnly() {
        // Mon 14 to Sun 20 on weekdays: 2 of 5, the Saturday completion not counted.
        assertEquals(40, StreakCalculator.calculateCompletionRate(WEEKDAYS_MASK, setOf(day(14), day(15), day(19)), day(14), day(20)))
        assertEquals(66, StreakCalculator.calculateCompletionRate(0, setOf(day(14), day(15)), day(14), day(16)))
        assertEquals(0, StreakCalculator.calculateCompletionRate(0, setOf(day(14)), day(15), day(14)))
    }

    @Test
    fun formatScheduleNamesOrListsDays() {
        assertEquals("Every day", StreakCalculator.formatSchedule(0))
        assertEquals("Weekdays", StreakCalculator.formatSchedule(WEEKDAYS_MASK))
        assertEquals("Weekends", StreakCalculator.formatSchedule(StreakCalculator.WEEKENDS_MASK))
        assertEquals("Mon, Wed, Sun", StreakCalculator.formatSchedule(0b1000101))
    }
}
