package com.jalvirix.rumian.feature.sleep.optimization

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

/**
 * The guides the optimisation page can open over itself.
 */
enum class OptimizationGuide {
    LockRecents
}

/**
 * Reads the live battery and notification state; the background-running and lock-recents steps
 * can't be read from the system, so they count as done once the user has gone through them here.
 */
fun sleepOptimizationStatus(context: Context): SleepOptimizationStatus {
    val prefs = context.optimizationPrefs()
    return SleepOptimizationStatus(
        ignoringBatteryOptimization = isIgnoringBatteryOptimizations(context),
        backgroundRunningConfirmed = prefs.getBoolean(KEY_BACKGROUND_RUNNING_CONFIRMED, false),
        lockRecentsConfirmed = prefs.getBoolean(KEY_LOCK_RECENTS_CONFIRMED, false),
        notificationEnabled = areSleepNotificationsEnabled(context),
    )
}

/**
 * Asked before each recording starts. While a required step is still open the prompt shows once;
 * after that the steps stay reachable from the settings pages.
 */
fun shouldShowSleepOptimizationGuide(context: Context): Boolean {
    if (sleepOptimizationStatus(context).allOptimized) return false
    val prefs = context.optimizationPrefs()
    if (prefs.getBoolean(KEY_GUIDE_PROMPTED, false)) return false
    prefs.edit().putBoolean(KEY_GUIDE_PROMPTED, true).apply()
    return true
}

fun hasSleepRecordAudioPermission(context: Context): Boolean =
    ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
        PackageManager.PERMISSION_GRANTED

/**
 * Covers both the runtime permission (Android 13+) and the app's notification switch.
 */
fun areSleepNotificationsEnabled(context: Context): Boolean {
    val permissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED
    return permissionGranted && NotificationManagerCompat.from(context).areNotificationsEnabled()
}

/**
 * The first time the runtime permission is missing, [requestPermission] asks for it. After that
 * the system no longer shows the dialog, so the app's notification settings open instead.
 */
fun openNotificationPermissionEntry(context: Context, requestPermission: () -> Unit) {
    val prefs = context.optimizationPrefs()
    val permissionMissing = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
        PackageManager.PERMISSION_GRANTED
    if (permissionMissing && !prefs.getBoolean(KEY_NOTIFICATION_PERMISSION_ASKED, false)) {
        prefs.edit().putBoolean(KEY_NOTIFICATION_PERMISSION_ASKED, true).apply()
        requestPermission()
    } else {
        openNotificationSettings(context)
    }
}

fun openNotificationSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    if (!context.startSettings(intent)) {
        context.startSettings(appDetailsIntent(context))
    }
}

/**
 * Asks the system to exempt the app from battery optimisation; where that dialog is unavailable
 * it falls back to the optimisation list, then to the app's details page.
 */
fun requestIgnoreBatteryOptimizationsSafely(context: Context) {
    if (isIgnoringBatteryOptimizations(context)) return
    val request = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        .setData(Uri.parse("package:${context.packageName}"))
    if (context.startSettings(request)) return
    if (context.startSettings(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))) return
    context.startSettings(appDetailsIntent(context))
}

/**
 * Background running is set per vendor in the app's details page; opening it counts as done.
 */
fun openBackgroundRunningSettings(context: Context) {
    if (context.startSettings(appDetailsIntent(context))) {
        context.optimizationPrefs().edit().putBoolean(KEY_BACKGROUND_RUNNING_CONFIRMED, true).apply()
    }
}

/**
 * Called when the user has read the lock-recents guide to its end.
 */
fun confirmLockRecents(context: Context) {
    context.optimizationPrefs().edit().putBoolean(KEY_LOCK_RECENTS_CONFIRMED, true).apply()
}

private fun isIgnoringBatteryOptimizations(context: Context): Boolean {
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
    return powerManager.isIgnoringBatteryOptimizations(context.packageName)
}

private fun appDetailsIntent(context: Context): Intent =
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        .setData(Uri.parse("package:${context.packageName}"))

/**
 * Returns false when no activity handles the intent, so the caller can try the next one.
 */
private fun Context.startSettings(intent: Intent): Boolean {
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return runCatching { startActivity(intent) }.isSuccess
}

private fun Context.optimizationPrefs() =
    applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

private const val PREFS_NAME = "sleep_optimization_prefs"
private const val KEY_BACKGROUND_RUNNING_CONFIRMED = "background_running_confirmed"
private const val KEY_LOCK_RECENTS_CONFIRMED = "lock_recents_confirmed"
private const val KEY_NOTIFICATION_PERMISSION_ASKED = "notification_permission_asked"
private const val KEY_GUIDE_PROMPTED = "guide_prompted"
