/*
 * Turns habit and completion rows from the DAO into live per-habit progress, and passes writes,
 * export and reset through to the DAO. Completion dates are stored as strings in the format of one
 * shared formatter. The reader parses those strings back into LocalDate sets, and StreakCalculator
 * derives streaks from them. toggleCompletion writes rows in that same format. exportJson
 * serialises progress the caller has already computed rather than reading the DAO itself.
 */
package com.ralmelin.habits.data

import com.ralmelin.habits.domain.StreakCalculator
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import org.json.JSONArray
import org.json.JSONObject

class HabitRepository(private val dao: HabitDao) {

    /**
     * The format is yyyy-MM-dd, used both to write and to parse completion dates; if the two sides
     * diverge, stored rows fail to parse and are silently skipped.
     */
    private val dateFormatter = DateTimeFormatter.ISO_LOCAL_DATE

    /**
     * Get all active habits with their corresponding calculated streaks, today's progress, and total count.
     */
    fun getActiveHabitsWithProgress(today: LocalDate = LocalDate.now()): Flow<List<HabitWithProgress>> {
        // combine emits only once both DAO flows have emitted, then rebuilds the whole list
        // whenever either one emits; today is fixed when the flow is built, not per emission.
        return combine(
            dao.getAllActiveHabits(),
            dao.getAllCompletions()
        ) { habits, allCompletions ->
            val completionsByHabit = allCompletions.groupBy { it.habitId }
            habits.map { habit ->
                val habitCompletions = completionsByHabit[habit.id] ?: emptyList()
                // Unparseable rows become null and are dropped instead of failing the flow; toSet
                // merges duplicate dates, so three rows with two distinct valid dates give
                // totalCompletions 2.
                val parsedDates = habitCompletions.mapNotNull { completion ->
                    try {
                        LocalDate.parse(completion.completedDate, dateFormatter)
                    } catch (e: Exception) {
                        null
                    }
                }.toSet()

                // Scheduling and completion are computed independently, so a day can be completed
                // without being scheduled.
                val isScheduledToday = StreakCalculator.isDayScheduled(habit.targetDaysMask, today.dayOfWeek)
                val isCompletedToday = parsedDates.contains(today)

                HabitWithProgress(
                    habit = habit,
                    isScheduledToday = isScheduledToday,
                    isCompletedToday = isCompletedToday,
                    currentStreak = StreakCalculator.calculateCurrentStreak(habit.targetDaysMask, parsedDates, today),
                    bestStreak = StreakCalculator.calculateBestStreak(habit.targetDaysMask, parsedDates, today),
                    totalCompletions = parsedDates.size,
                    completedDates = parsedDates
                )
            }
        }
    }

    fun getArchivedHabits(): Flow<List<HabitEntity>> {
        return dao.getArchivedHabits()
    }

    fun getAllCompletions(): Flow<List<HabitCompletionEntity>> {
        return dao.getAllCompletions()
    }

    suspend fun insertHabit(habit: HabitEntity): Long {
        return dao.insertHabit(habit)
    }

    suspend fun updateHabit(habit: HabitEntity) {
        dao.updateHabit(habit)
    }

    suspend fun deleteHabit(habit: HabitEntity) {
        dao.deleteHabit(habit)
    }

    suspend fun setArchived(habitId: Long, archived: Boolean) {
        dao.setArchived(habitId, archived)
    }

    /**
     * Toggle habit completion on any specific date
     */
    suspend fun toggleCompletion(habitId: Long, date: LocalDate, markCompleted: Boolean) {
        // Unmarking deletes by this exact string, so it only matches rows written with the same
        // formatter.
        val dateStr = date.format(dateFormatter)
        if (markCompleted) {
            dao.insertCompletion(
                HabitCompletionEntity(
                    habitId,
                    dateStr,
                    System.currentTimeMillis()
                )
            )
        } else {
            dao.deleteCompletion(habitId, dateStr)
        }
    }

    /**
     * Export habits and history to a formatted JSON string
     */
    suspend fun exportJson(activeHabits: List<HabitWithProgress>, archivedHabits: List<HabitEntity>): String {
        // exportedAt is epoch milliseconds taken at export time.
        val rootJson = JSONObject().apply {
            put("app", "Indic Habits")
            put("version", "1.0.0")
            put("exportedAt", System.currentTimeMillis())

            val habitsArray = JSONArray()

            // Active habits carry the caller's computed streak and total values, which are not
            // recomputed here.
            activeHabits.forEach { hwp ->
                val hObj = JSONObject().apply {
                    put("id", hwp.habit.id)
                    put("title", hwp.habit.title)
                    put("description", hwp.habit.description)
                    put("targetDaysMask", hwp.habit.targetDaysMask)
                    put("colorHex", hwp.habit.colorHex)
                    put("iconName", hwp.habit.iconName)
                    put("createdAt", hwp.habit.createdAt)
                    put("isArchived", false)
                    put("currentStreak", hwp.currentStreak)
                    put("bestStreak", hwp.bestStreak)
                    put("totalCompletions", hwp.totalCompletions)

                    val datesArray = JSONArray()
                    // LocalDate sorts chronologically, and its toString gives the same yyyy-MM-dd
                    // form used in storage.
                    hwp.completedDates.sorted().forEach { date ->
                        datesArray.put(date.toString())
                    }
                    put("completionDates", datesArray)
                }
                habitsArray.put(hObj)
            }

            // Archived habits export only entity fields, with no streaks or completion dates.
            archivedHabits.forEach { habit ->
                val hObj = JSONObject().apply {
                    put("id", habit.id)
                    put("title", habit.title)
                    put("description", habit.description)
                    put("targetDaysMask", habit.targetDaysMask)
                    put("colorHex", habit.colorHex)
                    put("iconName", habit.iconName)
                    put("createdAt", habit.createdAt)
                    put("isArchived", true)
                }
                habitsArray.put(hObj)
            }

            put("habits", habitsArray)
        }

        // The argument 2 makes the output indented by two spaces per level.
        return rootJson.toString(2)
    }

    /**
     * Clear all data from the app
     */
    suspend fun clearAllData() {
        // Completions are cleared first, then habits.
        dao.clearAllCompletions()
        dao.clearAllHabits()
    }
}
