/*
 * Hosts the sleep screen by collecting state from SleepViewModel and layering a wake-alarm sheet
 * and a too-short-report dialog over SleepScreen. Sheet visibility is local saveable state, while
 * dialog visibility follows the model's prompt flow. A session id emitted on openReport navigates
 * to the report.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.flow.collectLatest

@Composable
fun SleepRoute(
    onOpenReport: (sessionId: Long) -> Unit,
    onExitWithoutReport: () -> Unit,
    onOpenSleepAssistant: () -> Unit,
    onOpenSleepMonitorSettings: () -> Unit,
    bottomPlayer: @Composable (Modifier) -> Unit,
    model: SleepViewModel = hiltViewModel(),
) {
    // Back presses are swallowed while on the sleep screen.
    BackHandler(enabled = true) { }

    val uiState by model.uiState.collectAsStateWithLifecycle()
    val reportTooShortPrompt by model.reportTooShortPrompt.collectAsStateWithLifecycle()

    // rememberSaveable keeps the sheet open across configuration changes.
    var showWakeAlarmSheet by rememberSaveable { mutableStateOf(false) }

    // Keyed on Unit, so collection starts once while this route stays in composition;
    // collectLatest cancels an unfinished handler when a newer id arrives.
    LaunchedEffect(Unit) {
        model.openReport.collectLatest { onOpenReport(it) }
    }

    SleepScreen(
        model,
        { model.finishSleep() },
        onOpenSleepMonitorSettings,
        { showWakeAlarmSheet = true },
        bottomPlayer,
    )

    SleepWakeAlarmBottomSheet(
        visible = showWakeAlarmSheet,
        uiState = uiState,
        onDismiss = { showWakeAlarmSheet = false },
        onConfirm = { hour, minute, days ->
            model.updateWakeAlarm(hour, minute, days)
            showWakeAlarmSheet = false
        },
    )

    // Both buttons clear the prompt and leave without a report. The fallbacks 0 and 20 apply only
    // when the prompt is null, which is when the dialog is hidden.
    SleepReportTooShortDialog(
        visible = reportTooShortPrompt != null,
        recordDurationMinutes = reportTooShortPrompt?.recordDurationMinutes ?: 0,
        minRequiredMinutes = reportTooShortPrompt?.minRequiredMinutes ?: 20,
        onDismiss = {
            model.dismissReportTooShortPrompt()
            onExitWithoutReport()
        },
        onConfirm = {
            model.dismissReportTooShortPrompt()
            onExitWithoutReport()
        },
    )
}
