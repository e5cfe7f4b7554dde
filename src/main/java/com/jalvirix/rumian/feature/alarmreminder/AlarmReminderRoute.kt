/*
 * Hosts the alarm reminder feature in Compose, showing either the reminder list or an editor
 * depending on whether the view model's state holds an item being edited. User actions go to the
 * view model. After a reminder is saved or switched on, the route runs a permission chain:
 * notification access first, then exact alarm access on API 31 and 32. The permission launcher's
 * result callback joins that chain, so a grant moves on to the exact alarm check and a denial
 * shows a toast. One-shot view model effects are also shown as toasts.
 */
package com.jalvirix.rumian.feature.alarmreminder

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.core.ui.components.LocalToastController
import com.jalvirix.rumian.core.ui.components.ToastController
import com.jalvirix.rumian.feature.sleep.optimization.areSleepNotificationsEnabled
import com.jalvirix.rumian.feature.sleep.optimization.openNotificationPermissionEntry

@Composable
fun AlarmReminderRoute(
    onBack: () -> Unit,
    model: AlarmReminderViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val toastController = LocalToastController.current
    // Registered once per composition and reused by ensureNotificationAccess. Its callback is
    // where a system permission dialog's answer resumes the chain.
    val notificationPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) ensureExactAlarmAccess(context, toastController) else toastController.show("提醒已保存，请开启通知权限后接收系统提醒")
    }
    // The Unit key runs this once while the route stays composed. onEnter runs before effects are
    // collected, and collection stops when the route leaves composition.
    LaunchedEffect(Unit) {
        model.onEnter()
        model.effect.collect { effect ->
            when (effect) {
                is AlarmReminderEffect.ShowToast -> toastController.show(effect.message)
            }
        }
    }
    // Back only closes the editor while one is open. Otherwise the press falls through to the
    // default back handling.
    BackHandler(enabled = state.editing != null) { model.onEditDismiss() }
    val editing = state.editing
    if (editing != null) {
        // Access is requested on save only for a new reminder or an enabled one. Both flags are
        // read from the editing snapshot taken before onEditSave runs.
        AlarmReminderEditScreen(
            editor = editing,
            onBack = model::onEditDismiss,
            onSave = {
                val shouldRequestAccess = editing.isNew || editing.enabled
                model.onEditSave()
                if (shouldRequestAccess) ensureNotificationAccess(context, toastController, notificationPermissionLauncher)
            },
            onHourChange = model::onEditHourChange,
            onMinuteChange = model::onEditMinuteChange,
            onRepeatDaysChange = model::onEditRepeatDaysChange,
            onTypeChange = model::onEditTypeChange,
            onDelete = model::onDeleteEditing,
        )
    } else {
        AlarmReminderScreen(
            state = state,
            onBack = onBack,
            onToggle = { setting, enabled ->
                model.onToggle(setting, enabled)
                if (enabled) ensureNotificationAccess(context, toastController, notificationPermissionLauncher)
            },
            onEditClick = model::onEditClick,
            onAddClick = model::onAddClick,
        )
    }
}

/**
 * Returns early on other API levels, when there is no AlarmManager, or when exact alarms are
 * already allowed. Otherwise it opens this package's exact alarm settings, and if starting that
 * activity throws, it shows a toast instead.
 */
private fun ensureExactAlarmAccess(context: Context, toastController: ToastController) {
    // The exact alarm settings screen is only opened on API 31 and 32.
    if (Build.VERSION.SDK_INT !in Build.VERSION_CODES.S..Build.VERSION_CODES.S_V2) return
    val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
    if (alarmManager.canScheduleExactAlarms()) return
    runCatching {
        context.startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply { data = Uri.parse("package:${context.packageName}") })
    }.onFailure {
        toastController.show("请在系统设置中允许“闹钟和提醒”，避免后台提醒延迟")
    }
}

/**
 * When notifications are already enabled, it goes straight to the exact alarm check. Otherwise
 * openNotificationPermissionEntry receives a lambda that requests POST_NOTIFICATIONS, and the
 * launcher callback continues from there.
 */
private fun ensureNotificationAccess(
    context: Context,
    toastController: ToastController,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
) {
    if (areSleepNotificationsEnabled(context)) {
        ensureExactAlarmAccess(context, toastController)
    } else {
        openNotificationPermissionEntry(context) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
