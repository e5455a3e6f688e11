/*
 * Hosts the app's single Compose UI: the activity switches from the launch theme to the app theme,
 * then renders MainAppScreen with an activity-scoped HabitViewModel. The screen turns the view
 * model's state flows into lifecycle-aware state and sends each user action back to it as a method
 * call. It owns no state of its own beyond the snackbar host. The view model decides which tab is
 * selected, which dialogs are open and which habits exist. A one-shot event stream carries
 * snackbars and share requests out of the view model, and a back handler closes dialogs before it
 * changes tabs.
 */
package com.ralmelin.habits

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ralmelin.habits.ui.AppNavTab
import com.ralmelin.habits.ui.HabitViewModel
import com.ralmelin.habits.ui.UiEvent
import com.ralmelin.habits.ui.screens.ArchivedHabitsDialog
import com.ralmelin.habits.ui.screens.CalendarStatsScreen
import com.ralmelin.habits.ui.screens.HabitEditorDialog
import com.ralmelin.habits.ui.screens.SettingsScreen
import com.ralmelin.habits.ui.screens.StreakInfoDialog
import com.ralmelin.habits.ui.screens.TodayScreen
import com.ralmelin.habits.ui.theme.IndicHabitsTheme
import com.ralmelin.habits.ui.theme.VioletPrimary

class MainActivity : ComponentActivity() {
    /**
     * The viewModels() delegate ties the view model to this activity, so its state survives
     * configuration changes such as rotation.
     */
    private val viewModel: HabitViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The manifest starts on the launch theme; the app's own theme replaces it here.
        setTheme(R.style.Theme_App)
        // setTheme runs before super.onCreate so the window is created with the app theme instead
        // of the launch theme.
        super.onCreate(savedInstanceState)
        setContent {
            IndicHabitsTheme {
                // The activity's view model is passed in explicitly, so the composable tree shares
                // that one instance and does not create another.
                MainAppScreen(viewModel)
            }
        }
    }
}

/**
 * Reads its state from the view model and draws the top bar, the bottom tab bar, the body of the
 * selected tab and any open dialogs. UI callbacks only call view model methods, and what appears
 * on screen changes only after the view model's flows emit new values.
 */
@Composable
fun MainAppScreen(viewModel: HabitViewModel) {
    val context = LocalContext.current
    // remember keeps the same SnackbarHostState across recompositions, so a snackbar that is
    // showing is not lost when state changes.
    val snackbarHostState = remember { SnackbarHostState() }

    // Collect states
    val selectedTab by viewModel.selectedTab.collectAsStateWithLifecycle()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so flows
    // are not read while the app is in the background.
    val habitsWithProgress by viewModel.habitsWithProgress.collectAsStateWithLifecycle()
    val archivedHabits by viewModel.archivedHabits.collectAsStateWithLifecycle()
    val currentDate by viewModel.currentDate.collectAsStateWithLifecycle()
    val showOnlyScheduled by viewModel.showOnlyScheduledToday.collectAsStateWithLifecycle()

    // The month and the selected date are used only by the calendar tab, but they are collected on
    // every tab.
    val selectedMonth by viewModel.selectedMonth.collectAsStateWithLifecycle()
    val selectedCalendarDate by viewModel.selectedCalendarDate.collectAsStateWithLifecycle()

    val isEditorOpen by viewModel.isEditorOpen.collectAsStateWithLifecycle()
    val editingHabit by viewModel.editingHabit.collectAsStateWithLifecycle()
    val isArchivedDialogOpen by viewModel.isArchivedDialogOpen.collectAsStateWithLifecycle()
    val isStreakInfoOpen by viewModel.isStreakInfoOpen.collectAsStateWithLifecycle()

    // Back closes the topmost dialog first, then returns to the Today tab
    BackHandler(enabled = isEditorOpen || isArchivedDialogOpen || isStreakInfoOpen || selectedTab != AppNavTab.TODAY) {
        // The enabled condition lists the same cases as the branches below. On the Today tab with
        // no dialog open, the handler is disabled and the system handles back as usual. Each press
        // closes only one thing. For example, with the editor and the archived dialog both open,
        // the first press closes the editor and a second press closes the archived dialog.
        if (isEditorOpen) {
            viewModel.closeEditor()
        } else if (isArchivedDialogOpen) {
            viewModel.closeArchivedDialog()
        } else if (isStreakInfoOpen) {
            viewModel.setStreakInfoOpen(false)
        } else if (selectedTab != AppNavTab.TODAY) {
            viewModel.setTab(AppNavTab.TODAY)
        }
    }

    // Collect one-time UI Events (Snackbars, Sharing)
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts this collector once and keeps it while the composable stays
        // in composition. showSnackbar suspends until the snackbar is dismissed or times out, so
        // later events wait in the collect loop until then.
        viewModel.uiEvents.collect { event ->
            when (event) {
                is UiEvent.ShowSnackbar -> {
                    val result = snackbarHostState.showSnackbar(
                        message = event.message,
                        actionLabel = event.actionLabel,
                        withDismissAction = false,
                        duration = SnackbarDuration.Short
                    )
                    // A dismissal or timeout runs nothing. The action callback is nullable, so an
                    // event without one is just a message.
                    if (result == SnackbarResult.ActionPerformed) {
                        event.onAction?.invoke()
                    }
                }
                is UiEvent.ShareExport -> {
                    // The export is sent as plain text in EXTRA_TEXT with a JSON MIME type, and
                    // the receiving app decides what to do with it.
                    val sendIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(Intent.EXTRA_TEXT, event.jsonText)
                        type = "application/json"
                    }
                    val shareIntent = Intent.createChooser(sendIntent, "Export Indic Habits Data")
                    // The context comes from LocalContext, which under setContent is the activity,
                    // so the chooser opens in the current task.
                    context.startActivity(shareIntent)
                }
            }
        }
    }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    // Custom screen title mapping
                    val title = when (selectedTab) {
                        // This when is used as a value, so it must cover every AppNavTab. A new
                        // tab will not compile until it gets a title here.
                        AppNavTab.TODAY -> "Indic Habits"
                        AppNavTab.CALENDAR -> "Calendar & Analytics"
                        AppNavTab.SETTINGS -> "Settings"
                    }
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleLarge.copy(
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold
                        )
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        },
        bottomBar = {
            NavigationBar(
                containerColor = MaterialTheme.colorScheme.surface,
                tonalElevation = 8.dp
            ) {
                // Each item shows a filled icon when its tab is selected and an outlined icon
                // otherwise. Selection comes only from selectedTab, not from the click itself.
                NavigationBarItem(
                    selected = selectedTab == AppNavTab.TODAY,
                    onClick = { viewModel.setTab(AppNavTab.TODAY) },
                    icon = {
                        Icon(
                            imageVector = if (selectedTab == AppNavTab.TODAY) Icons.Filled.CheckCircle else Icons.Outlined.CheckCircle,
                            contentDescription = "Today"
                        )
                    },
                    label = { Text("Today") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = VioletPrimary,
                        selectedTextColor = VioletPrimary,
                        indicatorColor = MaterialTheme.colorScheme.primaryContainer
                    )
                )
                // The calendar tab is labelled and described as "Analytics", while its top bar
                // title is "Calendar & Analytics".
                NavigationBarItem(
                    selected = selectedTab == AppNavTab.CALENDAR,
                    onClick = { viewModel.setTab(AppNavTab.CALENDAR) },
                    icon = {
                        Icon(
                            imageVector = if (selectedTab == AppNavTab.CALENDAR) Icons.Filled.CalendarMonth else Icons.Outlined.CalendarMonth,
                            contentDescription = "Analytics"
                        )
                    },
                    label = { Text("Analytics") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = VioletPrimary,
                        selectedTextColor = VioletPrimary,
                        indicatorColor = MaterialTheme.colorScheme.primaryContainer
                    )
                )
                NavigationBarItem(
                    selected = selectedTab == AppNavTab.SETTINGS,
                    onClick = { viewModel.setTab(AppNavTab.SETTINGS) },
                    icon = {
                        Icon(
                            imageVector = if (selectedTab == AppNavTab.SETTINGS) Icons.Filled.Settings else Icons.Outlined.Settings,
                            contentDescription = "Settings"
                        )
                    },
                    label = { Text("Settings") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = VioletPrimary,
                        selectedTextColor = VioletPrimary,
                        indicatorColor = MaterialTheme.colorScheme.primaryContainer
                    )
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Only the selected tab's screen is composed. Switching tabs removes the other
            // screens, and anything they hold in remember is lost.
            when (selectedTab) {
                AppNavTab.TODAY -> {
                    TodayScreen(
                        habitsWithProgress = habitsWithProgress,
                        currentDate = currentDate,
                        showOnlyScheduledToday = showOnlyScheduled,
                        onToggleFilter = { viewModel.toggleScheduledFilter() },
                        onToggleComplete = { viewModel.toggleCompletion(it) },
                        onEditHabit = { viewModel.openEditHabit(it.habit) },
                        onAddHabit = { viewModel.openNewHabitEditor() }
                    )
                }
                AppNavTab.CALENDAR -> {
                    // The calendar tab gets the same habitsWithProgress list as Today and uses the
                    // month and date selection to pick what to show.
                    CalendarStatsScreen(
                        habitsWithProgress = habitsWithProgress,
                        selectedMonth = selectedMonth,
                        selectedCalendarDate = selectedCalendarDate,
                        currentDate = currentDate,
                        onPreviousMonth = { viewModel.previousMonth() },
                        onNextMonth = { viewModel.nextMonth() },
                        onSelectDate = { viewModel.selectCalendarDate(it) }
                    )
                }
                AppNavTab.SETTINGS -> {
                    SettingsScreen(
                        archivedCount = archivedHabits.size,
                        onOpenArchived = { viewModel.openArchivedDialog() },
                        onOpenStreakInfo = { viewModel.setStreakInfoOpen(true) },
                        onExport = { viewModel.exportData() },
                        onClearData = { viewModel.clearAllData() }
                    )
                }
            }
        }
    }

    // Popups / Dialogs
    if (isEditorOpen) {
        // Dialogs are drawn after the Scaffold, so they appear on top of it. The dialog is given
        // whatever editingHabit holds; openEditHabit and openNewHabitEditor decide that before
        // isEditorOpen becomes true.
        HabitEditorDialog(
            editingHabit = editingHabit,
            onDismiss = { viewModel.closeEditor() },
            onSave = { id, title, desc, mask, colorHex, iconName ->
                viewModel.saveHabit(id, title, desc, mask, colorHex, iconName)
            },
            onArchive = { id, archive -> viewModel.archiveHabit(id, archive) },
            onDelete = { viewModel.deleteHabit(it) }
        )
    }

    // The archived dialog works from the same archivedHabits list that gives Settings its count,
    // so both show the same data.
    if (isArchivedDialogOpen) {
        ArchivedHabitsDialog(
            archivedHabits = archivedHabits,
            onDismiss = { viewModel.closeArchivedDialog() },
            onRestore = { id -> viewModel.archiveHabit(id, false) },
            onDelete = { viewModel.deleteHabit(it) }
        )
    }

    // The streak info dialog has no data. Both its dismiss button and the back handler close it by
    // setting the flag to false.
    if (isStreakInfoOpen) {
        StreakInfoDialog(onDismiss = { viewModel.setStreakInfoOpen(false) })
    }
}
