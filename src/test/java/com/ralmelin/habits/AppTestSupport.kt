package com.ralmelin.habits

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralmelin.habits.data.HabitDatabase
import org.junit.rules.ExternalResource

/**
 * Drops what the app's process holds in static fields, as its end would: the shared database and
 * the view-model factory's Application (Robolectric gives each test a new one). With [deleteData],
 * the database file goes too.
 */
fun endProcess(deleteData: Boolean) {
    val database = HabitDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (database.get(null) as HabitDatabase?)?.close()
    database.set(null, null)
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    if (deleteData) ApplicationProvider.getApplicationContext<Context>().deleteDatabase("habits.db")
}

/**
 * Starts the app on an empty database before each test, as a launcher would, and closes it after,
 * so that no screen of an earlier test stays on. Goes inside the compose rule.
 */
class FreshAppRule : ExternalResource() {
    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    override fun before() {
        endProcess(deleteData = true)
        launch()
    }

    override fun after() = scenario.close()
}

/** A bottom bar item, told apart from a top bar title of the same text. */
fun ComposeTestRule.tab(label: String) = onNode(hasText(label) and isSelectable())

/** A snackbar waits until the one before it times out, so this allows for two of them. */
fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** Creates a habit through Today's editor; [offDays] are the day toggles to switch off. */
fun ComposeTestRule.addHabit(title: String, offDays: List<String> = emptyList()) {
    onNodeWithContentDescription("Add habit").performClick()
    onNodeWithText("Title").performTextInput(title)
    offDays.forEach { onNodeWithText(it).performClick() }
    onNodeWithText("Save").performClick()
    waitForText("Habit \"$title\" created")
    // As a user would, wait for the snackbar to time out before using what it covers.
    mainClock.advanceTimeBy(5_000)
    waitUntil { onAllNodesWithText("Habit \"$title\" created").fetchSemanticsNodes().isEmpty() }
    waitForText(title)
}
