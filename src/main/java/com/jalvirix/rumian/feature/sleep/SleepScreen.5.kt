package com.jalvirix.rumian.feature.sleep

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

// The centred block of the sleep screen: the hour, the minute with the AM/PM label,
// the alarm pill and the hold-to-stop button.
// Members used here but declared elsewhere in this file:
// @Composable private fun AlarmPill(text: String, tagText: String, onClick: () -> Unit, pillColor: Color, iconTint: Color, textTint: Color, tagTint: Color)
// @Composable private fun HoldToStopButton(onStop: () -> Unit, ringColor: Color, onNightColor: Color, progressTrackColor: Color, progressFillColor: Color, labelColor: Color)
@Composable
private fun CenterBlock(
    modifier: Modifier = Modifier,
    hour: Int,
    minute: Int,
    amPm: String,
    alarmText: String,
    alarmTag: String,
    onStop: () -> Unit,
    onAlarmClick: () -> Unit,
    hourColor: Color,
    minuteColor: Color,
    pillColor: Color
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Hour, two-digit
        Text(
            text = hour.toString().padStart(2, '0'),
            fontSize = SleepDimens.hourText,
            fontWeight = FontWeight.Normal,
            color = hourColor
        )

        Spacer(Modifier.height(SleepDimens.centerGapXS))

        // Minute + AM/PM — AM/PM sits at the right end of the line without affecting centering
        Box(
            modifier = Modifier.width(SleepDimens.minuteLineW),
            contentAlignment = Alignment.Center
        ) {
            // The minute is centred inside a fixed-width box, so it stays on the column's centre
            // line whatever the AM/PM label's width. It pads the same way as the hour: 5 becomes
            // "05", while 123 keeps all three digits.
            Text(
                text = minute.toString().padStart(2, '0'),
                fontSize = SleepDimens.minuteText,
                fontWeight = FontWeight.Normal,
                color = minuteColor,
                modifier = Modifier.align(Alignment.Center)
            )
            // Box stacks its children, so this label overlays the same line. If minuteLineW is too
            // narrow, it can overlap the minute.
            Text(
                text = amPm,
                fontSize = SleepDimens.amText,
                fontWeight = FontWeight.Medium,
                color = minuteColor,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(
                        top = SleepDimens.amTopPad,
                        end = SleepDimens.amRightPad
                    )
            )
        }

        Spacer(Modifier.height(SleepDimens.centerGapM))

        // The pill text takes the hour colour, while the icon and tag take the minute colour.
        AlarmPill(
            text = alarmText,
            tagText = alarmTag,
            onClick = onAlarmClick,
            pillColor = pillColor,
            iconTint = minuteColor,
            textTint = hourColor,
            tagTint = minuteColor
        )

        Spacer(Modifier.height(SleepDimens.centerGapS))

        // Button colours come from SleepImmersiveColors, not from the passed colours, so
        // hourColor, minuteColor and pillColor have no effect here.
        HoldToStopButton(
            onStop = onStop,
            ringColor = SleepImmersiveColors.ring,
            onNightColor = SleepImmersiveColors.onNight,
            progressTrackColor = SleepImmersiveColors.progressTrack,
            progressFillColor = SleepImmersiveColors.progressFill,
            labelColor = SleepImmersiveColors.onNight
        )
    }
}
