package com.jalvirix.rumian.capability.alarm

import android.content.Context
import android.content.Intent
import android.app.KeyguardManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager
import com.jalvirix.rumian.capability.playback.session.StopSleepReportResult
import com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettingsRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class WakeAlarmActivity : ComponentActivity() {

    @Inject
    lateinit var alarmRingtonePlayer: AlarmRingtonePlayer

    @Inject
    lateinit var sleepMonitorSettingsRepository: SleepMonitorFeatureSettingsRepository

    @Inject
    lateinit var sleepSessionManager: SleepSessionManager

    /**
     * Set by the first snooze or dismiss. It is a plain field, not Compose state, so it also
     * blocks a second tap that arrives before recomposition.
     */
    private var finishedAction = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before content is set so the window can wake the screen and show over the lock
        // screen as soon as it appears.
        prepareWindowForAlarm()
        enableEdgeToEdge()
        // The alarm page is always dark, so light-appearance bars are off and the status and
        // navigation icons draw light.
        val isDark = true
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = !isDark
        controller.isAppearanceLightNavigationBars = !isDark
        startAlarmRingtoneFromIntent(intent)
        setContent {
            val settings = remember { sleepMonitorSettingsRepository.getSnapshot() }
            val isDismissingState = remember { mutableStateOf(false) }
            val safeSnoozeMinutes = settings.safeSnoozeMinutes
            // Stops the ringtone when the screen leaves composition. onDestroy also stops it, so
            // stop() can run more than once.
            DisposableEffect(Unit) {
                onDispose { alarmRingtonePlayer.stop() }
            }
            // Only the first of snooze or dismiss acts, and later taps are ignored. The ringtone
            // stops at once, and finish() waits for the session call to return.
            val onSnooze: (Int) -> Unit = {
                if (!finishedAction && !isDismissingState.value) {
                    finishedAction = true
                    isDismissingState.value = true
                    alarmRingtonePlayer.stop()
                    lifecycleScope.launch {
                        sleepSessionManager.snoozeMinutes(it)
                        finish()
                    }
                }
            }
            val onDismiss: () -> Unit = {
                if (!finishedAction && !isDismissingState.value) {
                    finishedAction = true
                    isDismissingState.value = true
                    alarmRingtonePlayer.stop()
                    lifecycleScope.launch {
                        val result = sleepSessionManager.finishFromWakeAlarm()
                        // Main is started before this activity finishes, so the sleep result is
                        // handed over in a fresh task.
                        openMainWithSleepResult(result)
                        finish()
                    }
                }
            }
            WakeAlarmScreen(
                safeSnoozeMinutes = safeSnoozeMinutes,
                isDismissing = isDismissingState.value,
                onSnooze = onSnooze,
                onDismiss = onDismiss,
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of getIntent() see the newest alarm's extras.
        setIntent(intent)
        startAlarmRingtoneFromIntent(intent)
    }

    override fun onDestroy() {
        alarmRingtonePlayer.stop()
        super.onDestroy()
    }

    private fun prepareWindowForAlarm() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            (getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)
                ?.requestDismissKeyguard(this, null)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }
    }

    private fun startAlarmRingtoneFromIntent(intent: Intent?) {
        val settings = sleepMonitorSettingsRepository.getSnapshot()
        // A missing or blank ringtone extra falls back to the saved ringtone code. Vibration and
        // light-wake always come from settings.
        alarmRingtonePlayer.start(
            ringtoneCode = intent?.getStringExtra("extra_ringtone_code")
                ?.takeIf(String::isNotBlank)
                ?: settings.ringtoneCode,
            ringVibrationEnabled = settings.ringVibrationEnabled,
            lightWakeEnabled = settings.lightWakeEnabled,
        )
    }

    private fun openMainWithSleepResult(result: StopSleepReportResult) {
        val intent = Intent(this, MainActivity::class.java).apply {
            // Clears the existing task so Main opens fresh with only the extras below.
            // NoActiveSession adds none.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            when (result) {
                is StopSleepReportResult.ReportGenerated -> {
                    putExtra("extra_open_sleep_report_id", result.reportId)
                }
                is StopSleepReportResult.ReportSkippedDurationTooShort -> {
                    putExtra("extra_sleep_report_too_short_duration_minutes", result.recordDurationMinutes)
                    putExtra("extra_sleep_report_too_short_min_minutes", result.minRequiredMinutes)
                }
                StopSleepReportResult.NoActiveSession -> Unit
            }
        }
        startActivity(intent)
    }
}
