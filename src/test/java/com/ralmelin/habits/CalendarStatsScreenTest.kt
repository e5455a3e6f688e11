/*
 * Drives the Analytics tab end to end: a habit is created and checked off on Today, then its
 * calendar cell, day detail and figures are read back on Analytics, and the month arrows and day
 * selection are tried. The compose rule is outermost, so FreshAppRule launches a new app on an
 * empty database inside it for the test. The expected monthly rate comes from StreakCalculator
 * itself, so the test holds on whatever day of the month it runs.
 */
package com.ralmelin.habits

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.assertTextContains
import com.ralmelin.habits.domain.StreakCalculator
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarStatsScreenTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val app = FreshAppRule()

    @Test
    fun showsMonthCompletionsSelectedDayAndFigures() {
        val today = LocalDate.now()
        // Full month name and year, as in "December 2026", matched against the screen's month
        // title.
        val monthTitle = { m: YearMonth -> m.format(DateTimeFormatter.ofPattern("MMMM yyyy")) }
        compose.addHabit("Read")
        compose.onNodeWithContentDescription("Done: Read").performClick()
        compose.waitForText("Completed \"Read\"")
        // Waiting for the streak line shows the completion was stored before the tab changes.
        compose.waitForText("Every day · Streak 1 · Best 1")

        compose.tab("Analytics").performClick()
        compose.onNodeWithText(monthTitle(YearMonth.now())).assertExists()
        // Day cells are found by their ISO date, e.g. "2026-12-14"; today starts selected and
        // shows ✓1 for its single completion.
        compose.onNodeWithContentDescription(today.toString()).assertIsSelected().assertTextContains("✓1")
        // The Analytics content is one scrollable node, so rows further down are reached by
        // scrolling it.
        val screen = compose.onNode(hasScrollAction())
        screen.performScrollToNode(hasText("Read: done"))
        // First of the month through today on an all-days schedule with one completion; on the 3rd
        // that is 1 of 3, truncated as 2 of 3 gives 66 in StreakCalculatorTest.
        val rate = StreakCalculator.calculateCompletionRate(StreakCalculator.ALL_DAYS_MASK, setOf(today), today.withDayOfMonth(1), today)
        // Label and value must sit in the same node, so a matching number on another row does not
        // pass.
        for ((label, value) in listOf("Current streak" to "1", "Best streak" to "1", "Total" to "1", "This month" to "$rate%")) {
            screen.performScrollToNode(hasText(label) and hasText(value))
        }

        // Back to the top so the month arrows can be clicked.
        screen.performScrollToIndex(0)
        compose.onNodeWithContentDescription("Previous month").performClick()
        compose.onNodeWithText(monthTitle(YearMonth.now().minusMonths(1))).assertExists()
        // One back then two forward leaves next month; the last back returns to this month, whose
        // day cells the rest of the test uses.
        compose.onNodeWithContentDescription("Next month").performClick()
        compose.onNodeWithContentDescription("Next month").performClick()
        compose.onNodeWithText(monthTitle(YearMonth.now().plusMonths(1))).assertExists()
        compose.onNodeWithContentDescription("Previous month").performClick()

        // A day in this month that is never today: the 1st, or the 2nd when today is the 1st. It
        // has no completion, so its detail reads not done.
        val otherDay = if (today.dayOfMonth == 1) today.plusDays(1) else today.withDayOfMonth(1)
        compose.onNodeWithContentDescription(otherDay.toString()).performClick().assertIsSelected()
        screen.performScrollToNode(hasText("Read: not done"))
    }
}
