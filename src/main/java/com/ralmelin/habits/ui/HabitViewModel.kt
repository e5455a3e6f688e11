/*
 * Holds the state of the habit tracker screens as StateFlows and turns user actions into
 * repository calls launched on viewModelScope. Results are announced through a one-shot event flow
 * as snackbars or a share event. The editor flags and the habit being edited are always set
 * together, and saveHabit reads that habit back as the base for updates. A completion toggle
 * stores one UndoAction, which undo replays once to restore the earlier state.
 */
package com.ralmelin.habits.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.habits.data.HabitDatabase
import com.ralmelin.habits.data.HabitEntity
import com.ralmelin.habits.data.HabitRepository
import com.ralmelin.habits.data.HabitWithProgress
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HabitViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: HabitRepository

    /**
     * This block must stay above the flow properties that call repository, because property
     * initializers and init blocks run in declaration order; moving it below them would leave
     * repository unassigned when they are built.
     */
    init {
        val db = HabitDatabase.getDatabase(application)
        repository = HabitRepository(db.habitDao())
    }

    // Current selected date for daily tracking (defaults to today)
    private val _currentDate = MutableStateFlow(LocalDate.now())
    val currentDate: StateFlow<LocalDate> = _currentDate.asStateFlow()

    // Current Bottom Navigation tab
    private val _selectedTab = MutableStateFlow(AppNavTab.TODAY)
    val selectedTab: StateFlow<AppNavTab> = _selectedTab.asStateFlow()

    // Filter: Only show habits scheduled for today
    private val _showOnlyScheduledToday = MutableStateFlow(false)
    val showOnlyScheduledToday: StateFlow<Boolean> = _showOnlyScheduledToday.asStateFlow()

    // Calendar & Dashboard State
    private val _selectedMonth = MutableStateFlow<YearMonth>(YearMonth.now())
    val selectedMonth: StateFlow<YearMonth> = _selectedMonth.asStateFlow()

    /**
     * The type is nullable but starts at today, and selectCalendarDate only ever stores a non-null
     * date.
     */
    private val _selectedCalendarDate = MutableStateFlow<LocalDate?>(LocalDate.now())
    val selectedCalendarDate: StateFlow<LocalDate?> = _selectedCalendarDate.asStateFlow()

    // Editor Modal State
    private val _isEditorOpen = MutableStateFlow(false)
    val isEditorOpen: StateFlow<Boolean> = _isEditorOpen.asStateFlow()

    private val _editingHabit = MutableStateFlow<HabitEntity?>(null)
    val editingHabit: StateFlow<HabitEntity?> = _editingHabit.asStateFlow()

    // Archive Management Modal State
    private val _isArchivedDialogOpen = MutableStateFlow(false)
    val isArchivedDialogOpen: StateFlow<Boolean> = _isArchivedDialogOpen.asStateFlow()

    // Streak details modal state
    private val _isStreakInfoOpen = MutableStateFlow(false)
    val isStreakInfoOpen: StateFlow<Boolean> = _isStreakInfoOpen.asStateFlow()

    // One-shot UI Events channel
    private val _uiEvents = MutableSharedFlow<UiEvent>()
    /**
     * A MutableSharedFlow built with no arguments has no replay and no buffer, so emit suspends
     * until every current collector takes the event, and an event emitted while nothing collects
     * is dropped.
     */
    val uiEvents: SharedFlow<UiEvent> = _uiEvents.asSharedFlow()

    // Undo function support
    private var lastUndoAction: UndoAction? = null

    // Exposing Flow streams to UI channel
    val habitsWithProgress: StateFlow<List<HabitWithProgress>> = repository
        .getActiveHabitsWithProgress(_currentDate.value)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    /**
     * WhileSubscribed(5000) keeps the database query running for five seconds after the last
     * collector leaves, so a brief resubscription reuses it; until the first emission the value is
     * an empty list.
     */
    val archivedHabits: StateFlow<List<HabitEntity>> = repository
        .getArchivedHabits()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    // --- Actions ---

    fun setTab(tab: AppNavTab) {
        _selectedTab.value = tab
    }

    fun toggleScheduledFilter() {
        _showOnlyScheduledToday.value = !_showOnlyScheduledToday.value
    }

    fun setMonth(yearMonth: YearMonth) {
        _selectedMonth.value = yearMonth
    }

    fun previousMonth() {
        // YearMonth rolls the year over, so 2024-01 becomes 2023-12.
        _selectedMonth.value = _selectedMonth.value.minusMonths(1)
    }

    fun nextMonth() {
        _selectedMonth.value = _selectedMonth.value.plusMonths(1)
    }

    fun selectCalendarDate(date: LocalDate) {
        _selectedCalendarDate.value = date
    }

    fun openNewHabitEditor() {
        // A null editing habit means the editor starts empty; saveHabit still decides between
        // insert and update by its id argument.
        _editingHabit.value = null
        _isEditorOpen.value = true
    }

    fun openEditHabit(habit: HabitEntity) {
        _editingHabit.value = habit
        _isEditorOpen.value = true
    }

    fun closeEditor() {
        _isEditorOpen.value = false
        _editingHabit.value = null
    }

    fun openArchivedDialog() {
        _isArchivedDialogOpen.value = true
    }

    fun closeArchivedDialog() {
        _isArchivedDialogOpen.value = false
    }

    fun setStreakInfoOpen(open: Boolean) {
        _isStreakInfoOpen.value = open
    }

    /**
     * Toggles a habit's completion state for a target date.
     */
    fun toggleCompletion(habit: HabitWithProgress, date: LocalDate = _currentDate.value) {
        // Computed from the snapshot the caller passed, before the coroutine runs: if the date is
        // absent from completedDates, the result is true and the repository marks it complete.
        val willBeCompleted = !habit.completedDates.contains(date)
        
        viewModelScope.launch {
            repository.toggleCompletion(habit.habit.id, date, willBeCompleted)
            
            // Register undo info
            lastUndoAction = UndoAction(habit.habit.id, habit.habit.title, date, !willBeCompleted)
            
            // Emit Snackbar to inform user and support Undo
            val message = if (willBeCompleted) "Completed \"${habit.habit.title}\"" else "Unchecked \"${habit.habit.title}\""
            // The snackbar carries the action label and a callback into undo, so tapping it
            // reverts this exact toggle.
            _uiEvents.emit(UiEvent.ShowSnackbar(
                message,
                "Undo",
                { undo() }
            ))
        }
    }

    /**
     * Undoes the last habit completion toggle.
     */
    fun undo() {
        val action = lastUndoAction ?: return
        // Cleared before launching, so a second undo tap returns early instead of writing the same
        // state again.
        lastUndoAction = null
        
        viewModelScope.launch {
            repository.toggleCompletion(action.habitId, action.date, action.previouslyCompleted)
            val message = "Reverted \"${action.habitTitle}\""
            // This snackbar has no action, so a revert cannot itself be undone.
            _uiEvents.emit(UiEvent.ShowSnackbar(message))
        }
    }

    /**
     * Saves or updates a habit.
     */
    fun saveHabit(
        id: Long?,
        title: String,
        description: String,
        targetDaysMask: Int,
        colorHex: String,
        iconName: String
    ) {
        // A blank title returns silently, with no event and no change to the editor state.
        if (title.isBlank()) return
        
        viewModelScope.launch {
            // Both a null id and 0 take the insert branch.
            if (id != null && id != 0L) {
                // Update existing
                val existing = _editingHabit.value
                // Copying the habit under edit keeps any fields the form does not supply. When no
                // habit is under edit, a new entity is built with the given id, and its other
                // fields take the constructor defaults.
                val updatedHabit = existing?.copy(
                    title = title.trim(),
                    description = description.trim(),
                    targetDaysMask = targetDaysMask,
                    colorHex = colorHex,
                    iconName = iconName
                ) ?: HabitEntity(
                    id = id,
                    title = title.trim(),
                    description = description.trim(),
                    targetDaysMask = targetDaysMask,
                    colorHex = colorHex,
                    iconName = iconName
                )
                repository.updateHabit(updatedHabit)
                _uiEvents.emit(UiEvent.ShowSnackbar("Habit updated"))
                // Because emit suspends until collectors take the event, the editor closes only
                // after the snackbar has been delivered.
                closeEditor()
            } else {
                // Insert new
                val newHabit = HabitEntity(
                    title = title.trim(),
                    description = description.trim(),
                    targetDaysMask = targetDaysMask,
                    colorHex = colorHex,
                    iconName = iconName
                )
                repository.insertHabit(newHabit)
                _uiEvents.emit(UiEvent.ShowSnackbar("Habit \"${title.trim()}\" created"))
                closeEditor()
            }
        }
    }

    /**
     * Archives or unarchives a habit.
     */
    fun archiveHabit(habitId: Long, archive: Boolean) {
        viewModelScope.launch {
            repository.setArchived(habitId, archive)
            // Closing the editor here also covers archiving from inside the editor. It has no
            // effect when the editor was not open.
            closeEditor()
            val msg = if (archive) "Habit moved to archive" else "Habit restored from archive"
            _uiEvents.emit(UiEvent.ShowSnackbar(msg))
        }
    }

    /**
     * Deletes a habit.
     */
    fun deleteHabit(habit: HabitEntity) {
        viewModelScope.launch {
            repository.deleteHabit(habit)
            closeEditor()
            _uiEvents.emit(UiEvent.ShowSnackbar("Habit deleted"))
        }
    }

    /**
     * Exports habits to JSON and emits it as a share event.
     */
    fun exportData() {
        viewModelScope.launch {
            // These are the current snapshots of the StateFlows. If nothing has collected them
            // yet, they still hold their empty initial lists.
            val allHabits = habitsWithProgress.value
            val archived = archivedHabits.value
            val json = repository.exportJson(allHabits, archived)
            // The JSON string travels in the event, and the UI side handles the actual sharing.
            _uiEvents.emit(UiEvent.ShareExport(json))
        }
    }

    /**
     * Clears all database records.
     */
    fun clearAllData() {
        viewModelScope.launch {
            // The snackbar is sent only after the repository call returns, so it follows the
            // deletion.
            repository.clearAllData()
            _uiEvents.emit(UiEvent.ShowSnackbar("All habits and records cleared"))
        }
    }
}
