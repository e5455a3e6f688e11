/*
 * Exercises Today: creating, editing and deleting through the editor, the done check with its
 * snackbars and Undo, and the "Scheduled today" filter. Each habit's line reads as schedule, then
 * "Streak n · Best n", and waiting for it shows a change reached the stored data and came back to
 * the screen. One test reaches the activity's HabitViewModel directly to toggle yesterday, then
 * undoes that through a snackbar.
 */
package com.ralmelin.habits

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.ralmelin.habits.ui.HabitViewModel
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TodayScreenTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val app = FreshAppRule()

    @Test
    fun createsHabitAndIgnoresBlankTitle() {
        // Saving with an empty title leaves the editor open; waitForIdle lets the click be handled
        // before the check.
        compose.onNodeWithContentDescription("Add habit").performClick()
        compose.onNodeWithText("Save").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("New Habit").assertExists()
        // Cancel closes the editor before a habit is added properly.
        compose.onNodeWithText("Cancel").performClick()

        compose.addHabit("Read")
        compose.onNodeWithText("New Habit").assertDoesNotExist()
        compose.onNodeWithText("Read").assertExists()
        // With no day switched off the schedule reads "Every day", and a new habit starts at zero.
        compose.onNodeWithText("Every day · Streak 0 · Best 0").assertExists()
    }

    @Test
    fun editsHabit() {
        compose.addHabit("Read")
        compose.onNodeWithText("Read").performClick()
        compose.onNodeWithText("Edit Habit").assertExists()
        // The title is cleared first, since text input adds to what is already in the field.
        compose.onNodeWithText("Title").performTextClearance()
        compose.onNodeWithText("Title").performTextInput("Read a book")
        // Switching off Sa and Su leaves Monday to Friday, which formatSchedule names "Weekdays".
        compose.onNodeWithText("Sa").performClick()
        compose.onNodeWithText("Su").performClick()
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Habit updated")
        compose.waitForText("Read a book")
        compose.onNodeWithText("Weekdays · Streak 0 · Best 0").assertExists()
    }

    @Test
    fun checksOffUnchecksAndUndoes() {
        compose.addHabit("Read")
        // The same matcher is reused; it finds the node again on each use.
        val check = compose.onNodeWithContentDescription("Done: Read")
        check.performClick()
        compose.waitForText("Completed \"Read\"")
        compose.waitForText("Every day · Streak 1 · Best 1")
        check.assertIsOn()

        // Undo on the "Completed" snackbar reverts the check, with the message "Reverted" rather
        // than "Unchecked".
        compose.onNodeWithText("Undo").performClick()
        compose.waitForText("Reverted \"Read\"")
        compose.waitForText("Every day · Streak 0 · Best 0")
        check.assertIsOff()

        check.performClick()
        compose.waitForText("Completed \"Read\"")
        compose.waitForText("Every day · Streak 1 · Best 1")
        // A second click on a checked box unchecks it as a plain action, with its own "Unchecked"
        // message.
        check.performClick()
        compose.waitForText("Unchecked \"Read\"")
        compose.waitForText("Every day · Streak 0 · Best 0")
        check.assertIsOff()
    }

    @Test
    fun togglesAnotherDayByThatDaysState() {
        compose.addHabit("Read")
        compose.onNodeWithContentDescription("Done: Read").performClick()
        compose.waitForText("Every day · Streak 1 · Best 1")
        // Toggles a day other than today through the activity-scoped HabitViewModel on the main
        // thread.
        app.scenario.onActivity {
            val viewModel = ViewModelProvider(it)[HabitViewModel::class.java]
            // single() requires exactly one habit; yesterday done next to today gives streak and
            // best 2.
            viewModel.toggleCompletion(viewModel.habitsWithProgress.value.single(), LocalDate.now().minusDays(1))
        }
        compose.waitForText("Every day · Streak 2 · Best 2")
        // Undo may show on more than one snackbar, so the first found is clicked, and the streak
        // is expected back at 1.
        compose.onAllNodesWithText("Undo")[0].performClick()
        compose.waitForText("Reverted \"Read\"")
        compose.waitForText("Every day · Streak 1 · Best 1")
    }

    @Test
    fun filterHidesHabitsNotScheduledToday() {
        // dayOfWeek.value runs 1 for Monday to 7 for Sunday, so a Wednesday gives index 2 and the
        // toggle "We".
        val today = listOf("Mo", "Tu", "We", "Th", "Fr", "Sa", "Su")[LocalDate.now().dayOfWeek.value - 1]
        compose.addHabit("Read")
        // Swim has today switched off, so it is not scheduled today.
        compose.addHabit("Swim", offDays = listOf(today))
        compose.onNodeWithText("Scheduled today").performClick()
        compose.onNodeWithText("Read").assertExists()
        compose.onNodeWithText("Swim").assertDoesNotExist()
        // A second click turns the filter off and Swim shows again.
        compose.onNodeWithText("Scheduled today").performClick()
        compose.onNodeWithText("Swim").assertExists()
    }

    @Test
    fun deletesHabitFromEditor() {
        compose.addHabit("Read")
        compose.onNodeWithText("Read").performClick()
        // The editor's Delete is scrolled into view before the click.
        compose.onNodeWithText("Delete").performScrollTo().performClick()
        compose.waitForText("Habit deleted")
        compose.waitForText("No habits yet. Tap New to add one.")
    }
}
