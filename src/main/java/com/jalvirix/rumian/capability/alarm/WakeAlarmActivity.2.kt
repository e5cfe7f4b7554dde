package com.jalvirix.rumian.capability.alarm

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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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

private const val EXTRA_WAKE_ALARM_RINGTONE_CODE = "extra_ringtone_code"
private val WakeAlarmPageFallbackBlack = Color(0xFF02030A)

@Composable
private fun WakeAlarmScreen(
    snoozeMinutes: Int,
    isGenerating: Boolean,
    onSnooze: (Int) -> Unit,
    onWakeUp: () -> Unit
) {
    // Held in remembered state so each tick recomposes the time text instead of freezing at first
    // composition.
    val currentTime = remember { mutableStateOf(LocalTime.now()) }
    // Refresh the displayed clock once per second
    LaunchedEffect(Unit) {
        // This loop ends only when the effect is cancelled as the screen leaves composition; delay
        // is the point where that cancellation takes effect.
        while (true) { currentTime.value = LocalTime.now(); delay(1000L) }
    }
    val hour24 = currentTime.value.hour
    val minute = currentTime.value.minute
    // Maps 0–23 onto a 12-hour face where 0 and 12 both show 12, e.g. 0 → 12, 13 → 1, 12 → 12, so
    // hour12 is always 1..12.
    val hour12 = hour24.let { val h = it % 12; if (h == 0) 12 else h }
    // Hours 0–11 take the morning label and 12–23 the afternoon one, so noon reads as afternoon
    // 12.
    val amPm = if (hour24 < 12) "上午" else "下午"

    // The fallback black shows wherever SleepBackground leaves the page unpainted.
    Box(modifier = Modifier.fillMaxSize().background(WakeAlarmPageFallbackBlack)) {
        SleepBackground(
            modifier = Modifier.fillMaxSize(),
            phase = SleepBackgroundPhase.Dawn,
            0,
            1f,
            1f,
        )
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
                // Both buttons are disabled while the report is generating, so neither wake nor
                // snooze can fire during generation.
                WakeActionButton(
                    text = if (isGenerating) "生成报告中..." else "起床",
                    primary = true,
                    enabled = !isGenerating,
                    iconRes = AppIcons.sunrise,
                    onClick = onWakeUp,
                )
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
        Text(
            text = hour.toString().padStart(2, '0'),
            color = Color.White,
            fontSize = WakeAlarmDimens.hourText,
            fontWeight = FontWeight.Normal,
        )
        Spacer(Modifier.height(WakeAlarmDimens.centerGapXS))
        // The minute sits centred in a fixed-width box and the morning/afternoon label is pinned
        // to the end edge, so the label never pushes the minute off centre.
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
    // Disabled states lower alpha rather than swapping colours, so both buttons keep their look
    // while greyed.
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
        // Clipping before clickable keeps the press ripple inside the rounded corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(WakeAlarmDimens.buttonRadius))
                .clickable(enabled = enabled, onClick = onClick),
        ) {
            AppIcon(
                iconRes = iconRes,
                contentDescription = text,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = WakeAlarmDimens.buttonSidePad),
                size = WakeAlarmDimens.buttonIconSize,
                tint = iconTint,
            )
            // Centred on the whole button, not the space after the icon, so the icon does not
            // shift the text.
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
