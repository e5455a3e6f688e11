/*
 * Tests Settings actions: archiving from the editor, restoring and deleting from the archived
 * dialog, exporting JSON through a share chooser, clearing all data and the streak help dialog.
 * Each test begins on a fresh app holding one habit, "Read", added by the @Before through Today's
 * editor. archiveRead leaves the archived-habits dialog open, and the archive tests go on from
 * there.
 */
package com.ralmelin.habits

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule(order = 0)
    val compose = createEmptyComposeRule()

    @get:Rule(order = 1)
    val app = FreshAppRule()

    /**
     * Runs after FreshAppRule's before, so the app is already up on an empty database.
     */
    @Before
    fun addHabit() {
        compose.addHabit("Read")
    }

    private fun archiveRead() {
        // Clicking the habit's title opens its editor.
        compose.onNodeWithText("Read").performClick()
        // Archive is scrolled into view before the click.
        compose.onNodeWithText("Archive").performScrollTo().performClick()
        compose.waitForText("Habit moved to archive")
        compose.tab("Settings").performClick()
        // With one habit archived the Settings row reads "1 archived"; clicking it opens the
        // archived-habits dialog.
        compose.onNodeWithText("1 archived").performClick()
    }

    @Test
    fun archivesFromEditorAndRestoresFromSettings() {
        archiveRead()
        compose.onNodeWithText("Restore").performClick()
        compose.waitForText("Habit restored from archive")
        // Restoring the only archived habit leaves the dialog's list empty.
        compose.waitForText("No archived habits")
        compose.onNodeWithText("Close").performClick()
        // After the dialog closes, the count is back to zero.
        compose.onNodeWithText("0 archived").assertExists()
        compose.tab("Today").performClick()
        compose.waitForText("Read")
    }

    @Test
    fun deletesFromArchivedDialog() {
        archiveRead()
        // This Delete is the archived dialog's, not the editor's.
        compose.onNodeWithText("Delete").performScrollTo().performClick()
        compose.waitForText("Habit deleted")
        compose.waitForText("No archived habits")
    }

    @Test
    fun exportSharesJsonThroughChooser() {
        compose.tab("Settings").performClick()
        compose.onNodeWithText("Export data").performScrollTo().performClick()
        // Starts null and is polled for up to 10 seconds, since the chooser may be started after
        // the click returns.
        var chooser: Intent? = null
        compose.waitUntil(10_000) {
            // nextStartedActivity removes the intent from Robolectric's record, so each poll sees
            // a newly started one or null.
            app.scenario.onActivity { chooser = shadowOf(it).nextStartedActivity }
            chooser != null
        }
        // The chooser carries the actual send intent in EXTRA_INTENT.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The exported text is JSON with a "habits" array whose only entry is the habit added
        // before the test.
        val habit = JSONObject(send.getStringExtra(Intent.EXTRA_TEXT)!!).getJSONArray("habits").getJSONObject(0)
        assertEquals("Read", habit.getString("title"))
    }

    @Test
    fun clearsAllData() {
        compose.tab("Settings").performClick()
        compose.onNodeWithText("Clear all data").performScrollTo().performClick()
        compose.waitForText("All habits and records cleared")
        compose.tab("Today").performClick()
        // Today then shows its empty-state text.
        compose.waitForText("No habits yet. Tap New to add one.")
    }

    @Test
    fun streakInfoOpensAndGotItCloses() {
        compose.tab("Settings").performClick()
        compose.onNodeWithText("How streaks work").performClick()
        // The dialog title is "How Streaks Work", capitalised unlike the Settings row, so it is
        // matched only while the dialog is open.
        compose.onNodeWithText("How Streaks Work").assertExists()
        compose.onNodeWithText("Got it").performClick()
        compose.onNodeWithText("How Streaks Work").assertDoesNotExist()
    }
}
