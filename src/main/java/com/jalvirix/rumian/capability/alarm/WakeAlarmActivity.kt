/*
 * Shows a full-screen wake alarm over the lock screen. It plays a ringtone and offers two choices,
 * wake up or snooze. onCreate prepares the window, starts the ringtone, then composes
 * WakeAlarmScreen with two callbacks. Each callback stops the ringtone, calls SleepSessionManager
 * in a lifecycleScope coroutine and then calls finish(); waking up also opens MainActivity in a
 * new task with extras that describe the sleep report result. The ringtone is stopped when the
 * composition is disposed, when either action starts and in onDestroy, and onNewIntent starts it
 * again with the new intent.
 */
package com.jalvirix.rumian.capability.alarm

import android.content.Context
import android.content.Intent
import android.app.KeyguardManager
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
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
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.SleepBackground
import com.jalvirix.rumian.core.ui.components.SleepBackgroundPhase
import com.jalvirix.rumian.core.ui.icon.AppIcons
import java.time.LocalTime
import kotlinx.coroutines.delay

@AndroidEntryPoint
class WakeAlarmActivity : Hilt_WakeAlarmActivity() {

    @Inject
    lateinit var alarmRingtonePlayer: AlarmRingtonePlayer

    @Inject
    lateinit var sleepMonitorSettingsRepository: SleepMonitorFeatureSettingsRepository

    @Inject
    lateinit var sleepSessionManager: SleepSessionManager

    /**
     * Set by the first snooze or wake-up tap and never reset, so both callbacks ignore every later
     * tap for the life of this activity instance, even before recomposition disables the buttons.
     */
    private var finishedAction = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window flags are applied before content is set, so the alarm can appear over the lock
        // screen and wake the display.
        prepareWindowForAlarm()
        enableEdgeToEdge()
        // The page is always dark, so both bars get light icons: the light-appearance flags are
        // set to false.
        val isDark = true
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = !isDark
        controller.isAppearanceLightNavigationBars = !isDark
        // The ringtone starts before any UI is composed, so sound does not wait for the first
        // frame.
        startAlarmRingtoneFromIntent(intent)
        setContent {
            // The snapshot is read once and remembered, so the snooze length shown and used stays
            // fixed while this screen is composed.
            val settings = remember { sleepMonitorSettingsRepository.getSnapshot() }
            val isDismissingState = remember { mutableStateOf(false) }
            val safeSnoozeMinutes = settings.safeSnoozeMinutes
            // Stops the ringtone when the composition leaves, such as when the activity is
            // destroyed; onDestroy also calls stop.
            DisposableEffect(Unit) {
                onDispose { alarmRingtonePlayer.stop() }
            }
            // Receives the minutes from the snooze button, which passes safeSnoozeMinutes. Sound
            // stops at once, and finish() runs only after the suspending snoozeMinutes call
            // returns.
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
            // finishFromWakeAlarm supplies the StopSleepReportResult, and MainActivity is started
            // before finish() so the report or the too-short notice can follow the alarm.
            val onDismiss: () -> Unit = {
                if (!finishedAction && !isDismissingState.value) {
                    finishedAction = true
                    isDismissingState.value = true
                    alarmRingtonePlayer.stop()
                    lifecycleScope.launch {
                        val result = sleepSessionManager.finishFromWakeAlarm()
                        openMainWithSleepResult(result)
                        finish()
                    }
                }
            }
            // isDismissingState is set to true by the first tap and never set back, which disables
            // both buttons and switches the wake label to its generating text.
            WakeAlarmScreen(
                snoozeMinutes = safeSnoozeMinutes,
                isGenerating = isDismissingState.value,
                onSnooze = onSnooze,
                onWakeUp = onDismiss,
            )
        }
    }

    /**
     * setIntent makes later reads of the intent property return this intent, and the ringtone is
     * started again using this intent's ringtone code.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        startAlarmRingtoneFromIntent(intent)
    }

    override fun onDestroy() {
        alarmRingtonePlayer.stop()
        super.onDestroy()
    }

    /**
     * On API 27 and higher, this uses the activity methods and asks the KeyguardManager to dismiss
     * the keyguard; the safe cast skips that request if the service is not a KeyguardManager.
     * Older versions use the deprecated window flags. The keep-screen-on flag is set in both
     * cases.
     */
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

    /**
     * Takes a fresh settings snapshot on every call. A non-blank "extra_ringtone_code" extra wins;
     * a missing, empty or blank one, such as "  ", falls back to settings.ringtoneCode. Vibration
     * follows ringVibrationEnabled, and gradual volume follows lightWakeEnabled.
     */
    private fun startAlarmRingtoneFromIntent(intent: Intent?) {
        val settings = sleepMonitorSettingsRepository.getSnapshot()
        alarmRingtonePlayer.start(
            ringtoneCode = intent?.getStringExtra("extra_ringtone_code")
                ?.takeIf(String::isNotBlank)
                ?: settings.ringtoneCode,
            vibrationEnabled = settings.ringVibrationEnabled,
            gradualVolumeEnabled = settings.lightWakeEnabled,
        )
    }

    /**
     * NEW_TASK with CLEAR_TASK replaces the app's existing task, so MainActivity starts fresh and
     * reads these extras.
     */
    private fun openMainWithSleepResult(result: StopSleepReportResult) {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // The when covers each result case. A generated report passes its id, a session that
            // was too short passes both minute values, and NoActiveSession adds no extras.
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

private const val EXTRA_WAKE_ALARM_RINGTONE_CODE = "extra_ringtone_code"
/**
 * Painted under SleepBackground so the page has a near-black base.
 */
private val WakeAlarmPageFallbackBlack = Color(0xFF02030A)

@Composable
private fun WakeAlarmScreen(
    snoozeMinutes: Int,
    isGenerating: Boolean,
    onSnooze: (Int) -> Unit,
    onWakeUp: () -> Unit
) {
    // The time is held in compose state, so each assignment recomposes the clock.
    val currentTime = remember { mutableStateOf(LocalTime.now()) }
    // Refresh the displayed clock once per second
    LaunchedEffect(Unit) {
        // The loop ends only when the composition leaves, because LaunchedEffect then cancels the
        // coroutine at delay.
        while (true) { currentTime.value = LocalTime.now(); delay(1000L) }
    }
    val hour24 = currentTime.value.hour
    val minute = currentTime.value.minute
    // Converts to a 12-hour clock: 0 becomes 12, 12 stays 12, and 15 becomes 3.
    val hour12 = hour24.let { val h = it % 12; if (h == 0) 12 else h }
    // Hours 0 to 11 get the first label and hours 12 to 23 get the second.
    val amPm = if (hour24 < 12) "上午" else "下午"

    Box(modifier = Modifier.fillMaxSize().background(WakeAlarmPageFallbackBlack)) {
        SleepBackground(
            modifier = Modifier.fillMaxSize(),
            phase = SleepBackgroundPhase.Dawn,
            0,
            1f,
            1f,
        )
        // The time block is centred and then moved up by 118 dp through timeOffsetY, which leaves
        // room for the buttons below.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .offset(y = WakeAlarmDimens.timeOffsetY)
                .padding(horizontal = WakeAlarmDimens.pageHPad),
        ) {
            CenterTimeBlock(hour12, minute, amPm)
        }

        // Bottom action buttons
        Box(modifier = Modifier.align(Alignment.BottomCenter)) {
            Column(
                Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = WakeAlarmDimens.pageHPad),
                verticalArrangement = Arrangement.spacedBy(WakeAlarmDimens.bottomGap),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The primary button is drawn white. While the report is being generated, its
                // label changes and both buttons are disabled.
                WakeActionButton(
                    text = if (isGenerating) "生成报告中..." else "起床",
                    primary = true,
                    enabled = !isGenerating,
                    iconRes = AppIcons.sunrise,
                    onClick = onWakeUp,
                )
                // The lambda passes the same snoozeMinutes value that the label shows, so the
                // shown and applied lengths match.
                WakeActionButton(
                    text = "再睡 $snoozeMinutes 分钟",
                    primary = false,
                    enabled = !isGenerating,
                    iconRes = AppIcons.moon,
                    onClick = { onSnooze(snoozeMinutes) },
                )
                Spacer(Modifier.height(WakeAlarmDimens.bottomSpacer))
            }
        }
    }
}

@Composable
private fun CenterTimeBlock(hour: Int, minute: Int, amPm: String) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Padded to two digits, so 7 shows as "07"; this also applies to the minute.
        Text(
            text = hour.toString().padStart(2, '0'),
            color = Color.White,
            fontSize = WakeAlarmDimens.hourText,
            fontWeight = FontWeight.Normal,
        )
        Spacer(Modifier.height(WakeAlarmDimens.centerGapXS))
        // The minute is centred in a 168 dp box, and the am/pm label is aligned to the end of the
        // same box, so the label sits beside the minute digits.
        Box(modifier = Modifier.width(WakeAlarmDimens.minuteLineW), contentAlignment = Alignment.Center) {
            Text(
                text = minute.toString().padStart(2, '0'),
                color = Color.White.copy(alpha = 0.50f),
                fontSize = WakeAlarmDimens.minuteText,
                fontWeight = FontWeight.Normal,
                modifier = Modifier.align(Alignment.Center),
            )
            Text(
                text = amPm,
                color = Color.White.copy(alpha = 0.55f),
                fontSize = WakeAlarmDimens.amText,
                fontWeight = FontWeight.Medium,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(top = WakeAlarmDimens.amTopPad, end = WakeAlarmDimens.amRightPad),
            )
        }
        Spacer(Modifier.height(WakeAlarmDimens.centerGapM))
    }
}

@Composable
private fun WakeActionButton(
    text: String,
    primary: Boolean,
    enabled: Boolean,
    iconRes: Int,
    onClick: () -> Unit,
) {
    // A primary button is near-opaque white with dark text and icon. A secondary button is
    // translucent black with white content and a faint white border. When disabled, only alpha
    // drops, for example the primary container goes from 0.95 to 0.72.
    val containerColor = if (primary) {
        Color.White.copy(alpha = if (enabled) 0.95f else 0.72f)
    } else {
        Color.Black.copy(alpha = if (enabled) 0.38f else 0.22f)
    }
    val textColor = if (primary) {
        Color(0xFF1E2430).copy(alpha = if (enabled) 1f else 0.62f)
    } else {
        Color.White.copy(alpha = if (enabled) 0.96f else 0.45f)
    }
    val iconTint = if (primary) {
        Color(0xFF1E2430).copy(alpha = if (enabled) 1f else 0.62f)
    } else {
        Color.White.copy(alpha = if (enabled) 0.96f else 0.45f)
    }

    Surface(
        modifier = Modifier
            .width(WakeAlarmDimens.buttonWidth)
            .height(WakeAlarmDimens.buttonHeight),
        shape = RoundedCornerShape(WakeAlarmDimens.buttonRadius),
        color = containerColor,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(
            1.dp,
            if (primary) Color.Transparent else Color.White.copy(alpha = if (enabled) 0.10f else 0.05f),
        ),
    ) {
        // The clip is applied before clickable so the click ripple stays inside the rounded
        // corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(WakeAlarmDimens.buttonRadius))
                .clickable(enabled = enabled, onClick = onClick),
        ) {
            // The icon sits at the start edge and the text is centred across the whole button,
            // each aligned on its own. The button text doubles as the icon's content description.
            AppIcon(
                resId = iconRes,
                contentDescription = text,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = WakeAlarmDimens.buttonSidePad),
                size = WakeAlarmDimens.buttonIconSize,
                tint = iconTint,
            )
            Text(
                text = text,
                color = textColor,
                style = MaterialTheme.typography.titleSmall.copy(
                    fontWeight = if (primary) FontWeight.SemiBold else FontWeight.Normal,
                ),
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}
