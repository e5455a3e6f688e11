/*
 * Checks the app's shell on a fresh, empty database per test: the start screen, bottom bar
 * switching, back handling and that habits survive a restart. The restart test closes the activity
 * and calls endProcess without deleting the file, then launches again through the same
 * FreshAppRule. The compose rule has order 0, so the activity launched by FreshAppRule runs inside
 * it.
 */
package com.ralmelin.habits

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val app = FreshAppRule()

    @Test
    fun startsOnTodayAndBottomBarSwitchesScreens() {
        // "Indic Habits" is the top bar title while Today is shown.
        compose.onNodeWithText("Indic Habits").assertExists()
        compose.tab("Today").assertIsSelected()
        compose.onNodeWithText("No habits yet. Tap New to add one.").assertExists()

        compose.tab("Analytics").performClick()
        compose.onNodeWithText("Calendar & Analytics").assertExists()
        compose.onNodeWithContentDescription("Previous month").assertExists()

        compose.tab("Settings").performClick()
        compose.onNodeWithText("Clear all data").assertExists()
        // The top bar title "Settings" is told apart from the bottom bar item of the same text by
        // not being selectable.
        compose.onNode(hasText("Settings") and !isSelectable()).assertExists()

        compose.tab("Today").performClick()
        compose.onNodeWithText("Indic Habits").assertExists()
    }

    @Test
    fun backClosesDialogFirstThenReturnsToToday() {
        // Back goes through the activity's dispatcher, then the UI is left to settle before the
        // next assertion.
        val back = { app.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }

        compose.onNodeWithContentDescription("Add habit").performClick()
        compose.onNodeWithText("New Habit").assertExists()
        // The first back closes only the editor dialog; Today stays on screen.
        back()
        compose.onNodeWithText("New Habit").assertDoesNotExist()
        compose.onNodeWithText("Indic Habits").assertExists()

        compose.tab("Settings").performClick()
        compose.onNodeWithText("How streaks work").performClick()
        compose.onNodeWithText("Got it").assertExists()
        // Back closes the streak dialog and leaves Settings open; a second back returns to Today.
        back()
        compose.onNodeWithText("Got it").assertDoesNotExist()
        compose.onNodeWithText("Clear all data").assertExists()
        back()
        compose.onNodeWithText("Indic Habits").assertExists()
    }

    @Test
    fun habitsAndCompletionsAreThereAfterRestart() {
        compose.addHabit("Read")
        compose.onNodeWithContentDescription("Done: Read").performClick()
        compose.waitForText("Completed \"Read\"")
        // The activity goes first, then the static database and factory are dropped while the file
        // stays, as when the process ends.
        app.scenario.close()
        endProcess(deleteData = false)

        // launch replaces app.scenario, so the rule's after closes this new activity.
        app.launch()
        compose.waitForText("Read")
        // The check is on again, so the completion came back from the kept database file.
        compose.onNodeWithContentDescription("Done: Read").assertIsOn()
    }
}
