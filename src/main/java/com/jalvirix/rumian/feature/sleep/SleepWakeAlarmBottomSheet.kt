/*
 * Shows a bottom sheet that, by launch mode, either picks a nap length or sets a wake alarm clock
 * time, and reports the choice through onConfirm. The picker selections live in saveable Compose
 * state seeded from SleepUiState. Each recomposition derives an estimated wake time from them and
 * the sleep start time, which drives the preview text under the picker. The private LocalTime
 * helpers at the end cut times to whole minutes and format the wake clock time or the sleep span
 * for that preview.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.capability.alarm.NapDurationPolicy
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.DurationRulerPicker
import com.jalvirix.rumian.core.ui.components.MeridiemTimeWheelPickerColors
import com.jalvirix.rumian.core.ui.components.MeridiemTimeWheelPicker
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.player.sheet.LocalPlayerSheetDismissAction
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetScaffold

import java.time.Duration
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId

/**
 * Renders nothing when visible is false. onConfirm receives (null, null, napMinutes) in nap mode
 * and (hour, minute, null) otherwise, so the caller tells the modes apart by which arguments are
 * null. The sheet never closes itself after confirming.
 */
@Composable
fun SleepWakeAlarmBottomSheet(
    visible: Boolean,
    uiState: SleepUiState,
    onDismiss: () -> Unit,
    onConfirm: (hour: Int?, minute: Int?, durationMinutes: Int?) -> Unit
) {
    if (!visible) return
    val isNap = uiState.mode == SleepLaunchMode.Nap
    // Keyed only on sleepStartTimeMillis, so when that is null the LocalTime.now() fallback is
    // captured once and stays frozen until the millis value changes. Epoch millis are read in the
    // device's default time zone.
    val sleepStartTime = remember(uiState.sleepStartTimeMillis) {
        uiState.sleepStartTimeMillis
            ?.let {
                Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalTime()
            }
            ?.toMinutePrecision()
            ?: LocalTime.now().toMinutePrecision()
    }
    // Keys include uiState.alarmHour24, so a new upstream hour discards the local selection and
    // reseeds it. coerceIn keeps the wheel in range, turning 25 into 23 and -1 into 0. The early
    // return above means these states are only created while the sheet is shown.
    var selectedHour by rememberSaveable(visible, uiState.alarmHour24) {
        mutableIntStateOf(uiState.alarmHour24.coerceIn(0, 23))
    }
    // Same reseeding rule as the hour, clamped to 0..59.
    var selectedMinute by rememberSaveable(visible, uiState.alarmMinute) {
        mutableIntStateOf(uiState.alarmMinute.coerceIn(0, 59))
    }
    // Seeded from NapDurationPolicy.sanitize rather than clamped here. It is reseeded whenever
    // uiState.napMinutes changes.
    var napMinutes by rememberSaveable(visible, uiState.napMinutes) {
        mutableIntStateOf(
            NapDurationPolicy.sanitize(uiState.napMinutes)
        )
    }
    // In nap mode the wake time is the sleep start plus the nap, and LocalTime wraps past
    // midnight: 23:40 plus 45 minutes gives 00:25. In alarm mode it is simply the chosen wheel
    // time.
    val estimatedWakeTime = if (isNap) {
        sleepStartTime.plusMinutes(napMinutes.toLong()).toMinutePrecision()
    } else {
        LocalTime.of(selectedHour, selectedMinute).toMinutePrecision()
    }

    // Passes visible = true because the hidden case already returned before this point.
    PlayerSheetScaffold(
        visible = true,
        onDismiss = onDismiss,
        containerColor = SleepWakeAlarmSheetColors.Sheet,
        headerColor = SleepWakeAlarmSheetColors.Sheet,
        contentColor = SleepWakeAlarmSheetColors.Sheet,
        trackColor = SleepWakeAlarmSheetColors.Sheet,
        sheetRadius = SleepWakeAlarmSheetDimens.CornerRadius,
        scrimColor = SleepWakeAlarmSheetColors.Scrim,
        showDragHandle = false,
        horizontalPadding = SleepWakeAlarmSheetDimens.HorizontalPadding,
        topPadding = 0.dp,
        bottomPadding = SleepWakeAlarmSheetDimens.BottomPadding
    ) {
        // The close icon uses the dismiss action that the scaffold provides through this
        // composition local, rather than calling onDismiss directly.
        val requestDismiss = LocalPlayerSheetDismissAction.current
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SleepWakeAlarmSheetHeader(
                title = if (isNap) "小憩时长" else "修改闹钟",
                onClose = requestDismiss
            )

            if (isNap) {
                // The ruler only offers 5 to 120 minutes. Each change writes napMinutes, which
                // recomputes the estimated wake time on the next recomposition.
                DurationRulerPicker(
                    selectedMinutes = napMinutes,
                    onMinutesChange = { napMinutes = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(SleepWakeAlarmSheetDimens.NapPickerHeight),
                    minMinutes = 5,
                    maxMinutes = 120,
                    indicatorColor = SleepWakeAlarmSheetColors.TextStrong,
                    tickColor = SleepWakeAlarmSheetColors.Tick,
                    textColor = SleepWakeAlarmSheetColors.TextStrong.copy(alpha = 0.82f),
                    backgroundColor = SleepWakeAlarmSheetColors.PickerSurface
                )
            } else {
                // The wheel reports hour and minute separately in 24-hour form. Each callback
                // updates one saveable state, and the alarm preview follows it.
                MeridiemTimeWheelPicker(
                    hour24 = selectedHour,
                    minute = selectedMinute,
                    onHour24Change = { selectedHour = it },
                    onMinuteChange = { selectedMinute = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(SleepWakeAlarmSheetDimens.PickerHeight),
                    colors = MeridiemTimeWheelPickerColors(
                        containerColor = SleepWakeAlarmSheetColors.PickerSurface,
                        selectionBackgroundColor = Color.Transparent,
                        selectedTextColor = SleepWakeAlarmSheetColors.TextStrong,
                        unselectedTextColor = SleepWakeAlarmSheetColors.TextWeak
                    )
                )
            }

            Spacer(modifier = Modifier.height(SleepWakeAlarmSheetDimens.EstimateTop))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SleepWakeAlarmSheetDimens.EstimateHeight),
                contentAlignment = Alignment.Center
            ) {
                // Nap mode previews the clock time the alarm will ring. Alarm mode previews how
                // long the user would sleep from the sleep start until the chosen time.
                Text(
                    text = if (isNap) {
                        "闹钟将于 ${estimatedWakeTime.formatSleepWakePeriodTime()} 响起"
                    } else {
                        "预计睡眠：${sleepStartTime.formatSleepWakeDuration(estimatedWakeTime)}"
                    },
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium),
                    color = SleepWakeAlarmSheetColors.TextWeak
                )
            }

            Spacer(modifier = Modifier.height(SleepWakeAlarmSheetDimens.ButtonTop))
            // Reads the current state values at click time, so the last picker change before
            // tapping is the one reported.
            Surface(
                onClick = {
                    if (isNap) {
                        onConfirm(null, null, napMinutes)
                    } else {
                        onConfirm(
                            selectedHour,
                            selectedMinute,
                            null
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(SleepWakeAlarmSheetDimens.ButtonHeight),
                shape = RoundedCornerShape(999.dp),
                color = SleepWakeAlarmSheetColors.Button,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "确定",
                        color = SleepWakeAlarmSheetColors.ButtonText
                    )
                }
            }

        }
    }
}

@Composable
private fun SleepWakeAlarmSheetHeader(
    title: String,
    onClose: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(SleepWakeAlarmSheetDimens.HeaderHeight),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = title,
            modifier = Modifier.align(Alignment.CenterStart),
            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
            color = SleepWakeAlarmSheetColors.TextStrong
        )
        // The close target is sized by CloseTouch, while the icon inside stays 24dp. It uses a
        // click modifier without a ripple.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(SleepWakeAlarmSheetDimens.CloseTouch)
                .sleepNoRippleClickable(onClick = onClose),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(
                resId = AppIcons.close,
                contentDescription = "关闭",
                size = 24.dp,
                tint = SleepWakeAlarmSheetColors.TextStrong
            )
        }
    }
}

/**
 * Only the period label depends on the hour: hours 0 to 11 get 上午 and 12 to 23 get 下午. The hour
 * itself stays in 24-hour form, so 13:05 gives "下午 13:05" and 09:07 gives "上午 09:07".
 */
private fun LocalTime.formatSleepWakePeriodTime(): String {
    val time = toMinutePrecision()
    val period = if (time.hour < 12) "上午" else "下午"
    val hour = time.hour.toString().padStart(2, '0')
    val minute = time.minute.toString().padStart(2, '0')
    return "$period $hour:$minute"
}

private fun LocalTime.formatSleepWakeDuration(endExclusive: LocalTime): String {
    val start = toMinutePrecision()
    val end = endExclusive.toMinutePrecision()
    // Both ends are cut to whole minutes first, so stray seconds cannot shave a minute off the
    // result.
    var minutes = Duration.between(start, end).toMinutes()
    // Wake time on or before the start time means it falls on the next day.
    if (minutes <= 0L) {
        minutes += 24L * 60L
    }
    // Worked example: a start of 23:30 and an end of 07:15 give -975 minutes. Adding 1440 gives
    // 465, which splits into 7 hours and 45 minutes. Equal times become 1440 minutes, which shows
    // as "24 小时".
    val hours = minutes / 60L
    val remainingMinutes = minutes % 60L
    // Drops a zero part. For example, 120 minutes shows only hours and 40 minutes shows only
    // minutes.
    return when {
        hours > 0L && remainingMinutes > 0L -> "$hours 小时 $remainingMinutes 分钟"
        hours > 0L -> "$hours 小时"
        else -> "$remainingMinutes 分钟"
    }
}

/**
 * Zeroes seconds and nanoseconds so that displayed times and computed durations count whole
 * minutes only.
 */
private fun LocalTime.toMinutePrecision(): LocalTime {
    return withSecond(0).withNano(0)
}
