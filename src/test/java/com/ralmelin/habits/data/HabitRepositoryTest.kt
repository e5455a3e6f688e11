/*
 * Tests HabitRepository against an in-memory Room database, made for each test instance and closed
 * after each test. Main-thread queries are allowed, so the suspend calls can run in runBlocking on
 * the test thread. Habits are inserted with targetDaysMask 0, which StreakCalculatorTest treats as
 * every day, and each flow is read once with first().
 */
package com.ralmelin.habits.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HabitRepositoryTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), HabitDatabase::class.java)
        .allowMainThreadQueries()
        .build()
    private val repository = HabitRepository(db.habitDao())
    private val today = LocalDate.now()

    /**
     * Returns the new habit's id, which the tests pass to toggleCompletion and setArchived.
     */
    private suspend fun insert(title: String) =
        repository.insertHabit(HabitEntity(title = title, description = "", targetDaysMask = 0, colorHex = "#7C3AED", iconName = "book"))

    @After
    fun close() = db.close()

    @Test
    fun progressFollowsToggledCompletions() = runBlocking {
        val id = insert("Read")
        // Today is marked done twice; the total of 2 below shows the repeat adds no second record.
        repository.toggleCompletion(id, today.minusDays(1), true)
        repository.toggleCompletion(id, today, true)
        repository.toggleCompletion(id, today, true)
        var progress = repository.getActiveHabitsWithProgress(today).first().single()
        assertTrue(progress.isCompletedToday)
        // Yesterday and today in a row give current streak 2, best 2 and 2 completions.
        assertEquals(listOf(2, 2, 2), listOf(progress.currentStreak, progress.bestStreak, progress.totalCompletions))

        // false removes today's record; yesterday alone gives 1, 1, 1, so an open today does not
        // end the current streak.
        repository.toggleCompletion(id, today, false)
        progress = repository.getActiveHabitsWithProgress(today).first().single()
        assertFalse(progress.isCompletedToday)
        assertEquals(listOf(1, 1, 1), listOf(progress.currentStreak, progress.bestStreak, progress.totalCompletions))
    }

    @Test
    fun archivedHabitLeavesActiveListAndExportHoldsBoth() = runBlocking {
        val readId = insert("Read")
        val swimId = insert("Swim")
        repository.toggleCompletion(readId, today, true)
        // Only Swim is archived; Read stays active with today's completion.
        repository.setArchived(swimId, true)

        val active = repository.getActiveHabitsWithProgress(today).first()
        val archived = repository.getArchivedHabits().first()
        assertEquals(listOf("Read"), active.map { it.habit.title })
        assertEquals(listOf("Swim"), archived.map { it.title })

        // The export lists active habits first, then archived ones; Read's completionDates hold
        // today as an ISO string.
        val habits = JSONObject(repository.exportJson(active, archived)).getJSONArray("habits")
        assertEquals(today.toString(), habits.getJSONObject(0).getJSONArray("completionDates").getString(0))
        assertEquals("Swim", habits.getJSONObject(1).getString("title"))
        assertTrue(habits.getJSONObject(1).getBoolean("isArchived"))

        // Unarchiving puts Swim back, so both habits are active.
        repository.setArchived(swimId, false)
        assertEquals(2, repository.getActiveHabitsWithProgress(today).first().size)
    }

    @Test
    fun clearAllDataLeavesNothing() = runBlocking {
        val id = insert("Read")
        repository.toggleCompletion(id, today, true)
        repository.setArchived(insert("Swim"), true)
        // Afterwards the active list, the archived list and the completions must all be empty.
        repository.clearAllData()
        assertTrue(repository.getActiveHabitsWithProgress(today).first().isEmpty())
        assertTrue(repository.getArchivedHabits().first().isEmpty())
        assertTrue(repository.getAllCompletions().first().isEmpty())
    }
}
