/*
 * Shows a bottom sheet where the user picks either a wake-up time (sleep mode) or a nap length
 * (nap mode), switches the alarm on or off, sees a quick-access sound cell and taps a start
 * button. SleepTimePickerDialog chooses the header and button text from the mini item and places
 * SleepTimePickerContent inside PlayerSheetScaffold. The content keeps hour, minute, nap length
 * and the alarm flag as saveable state and resets them when the caller's initial values change. It
 * reports every change through onPickerStateChange and hands the final choice to onStartSleep. The
 * wait-time estimate and the nap wake time are both measured from a clock reading taken once, when
 * the content first composes.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.jalvirix.rumian.capability.alarm.NapDurationPolicy
import com.jalvirix.rumian.core.ui.components.DurationRulerPicker
import com.jalvirix.rumian.core.ui.components.MeridiemTimeWheelPicker
import com.jalvirix.rumian.core.ui.components.MeridiemTimeWheelPickerColors
import com.jalvirix.rumian.core.ui.components.SleepSwitch
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.LocalSleepVisuals
import com.jalvirix.rumian.core.ui.theme.LogoBackgroundBlack
import com.jalvirix.rumian.feature.player.sheet.LocalPlayerSheetDismissAction
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetScaffold
import java.time.LocalTime
import java.time.temporal.ChronoUnit

/**
 * Returns before composing anything while visible is false, so the sheet and all of its remembered
 * picker state leave composition when it is hidden. Once it is shown, the scaffold always gets
 * visible = true. Only MiniItem.Nap selects nap mode; any other value, including the default
 * Sleep, shows the time wheel. The close icon uses LocalPlayerSheetDismissAction, which is read
 * inside the scaffold's content lambda, rather than calling onDismiss directly.
 */
@Composable
fun SleepTimePickerDialog(
    visible: Boolean,
    mini: MiniItem = MiniItem.Sleep,
    quickTitle: String? = null,
    quickSubtitle: String? = null,
    quickImageUrl: String? = null,
    quickCoverType: String? = null,
    quickImageId: Long? = null,
    quickImageVersion: Int? = null,
    onDismiss: () -> Unit,
    initialAlarmEnabled: Boolean = true,
    initialAlarmHour: Int = 0,
    initialAlarmMinute: Int = 0,
    initialNapMinutes: Int = 20,
    onQuickClick: () -> Unit = {},
    onPickerStateChange: (Boolean, Int, Int, Int) -> Unit = { _, _, _, _ -> },
    onStartSleep: (Boolean, Int?, Int?, Int?) -> Unit,
) {
    if (!visible) return
    val tokens = LocalSleepTokens.current
    val isNap = mini == MiniItem.Nap
    val headerTitle = if (isNap) "小憩" else "睡眠"
    val headerButton = if (isNap) "开始小憩" else "开始睡眠"
    PlayerSheetScaffold(
        visible = true,
        onDismiss = onDismiss,
        containerColor = tokens.surface0,
        contentColor = tokens.surface0,
        horizontalPadding = 20.dp,
        scrimColor = tokens.scrim.copy(alpha = 0.2f),
        showDragHandle = true,
        content = {
            SleepTimePickerContent(
                title = headerTitle,
                buttonText = headerButton,
                isNap = isNap,
                quickTitle = quickTitle,
                quickSubtitle = quickSubtitle,
                quickImageUrl = quickImageUrl,
                quickCoverType = quickCoverType,
                quickImageId = quickImageId,
                quickImageVersion = quickImageVersion,
                initialAlarmEnabled = initialAlarmEnabled,
                initialAlarmHour = initialAlarmHour,
                initialAlarmMinute = initialAlarmMinute,
                initialNapMinutes = initialNapMinutes,
                onClose = LocalPlayerSheetDismissAction.current,
                onQuickClick = onQuickClick,
                onPickerStateChange = onPickerStateChange,
                onStartSleep = onStartSleep,
            )
        },
    )
}

/**
 * Shows the duration ruler, the time wheel or an off placeholder, depending on the mode and the
 * switch. It builds the onStartSleep arguments from the current state. onPickerStateChange runs
 * once on first composition and again after any of the four state values changes. Each reported
 * value is clamped or sanitized again before it is sent.
 */
@Composable
internal fun SleepTimePickerContent(
    title: String,
    buttonText: String,
    isNap: Boolean,
    quickTitle: String?,
    quickSubtitle: String?,
    quickImageUrl: String?,
    quickCoverType: String?,
    quickImageId: Long?,
    quickImageVersion: Int?,
    initialAlarmEnabled: Boolean,
    initialAlarmHour: Int,
    initialAlarmMinute: Int,
    initialNapMinutes: Int,
    onClose: () -> Unit,
    onQuickClick: () -> Unit,
    onPickerStateChange: (Boolean, Int, Int, Int) -> Unit,
    onStartSleep: (Boolean, Int?, Int?, Int?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = LocalSleepTokens.current
    val sleepVisuals = LocalSleepVisuals.current
    val isNight = sleepVisuals.isNight
    // Night visuals swap the start button to the on-media fill with black text; otherwise it uses
    // the theme's primary and onPrimary colors.
    val primaryBtn = if (isNight) tokens.contentOnMedia else tokens.primary
    val onPrimaryBtn = if (isNight) LogoBackgroundBlack else tokens.onPrimary

    // rememberSaveable keeps the user's edits across configuration changes. The starting value is
    // clamped, so 25 becomes 23 and -1 becomes 0.
    var hourState by rememberSaveable {
        mutableIntStateOf(initialAlarmHour.coerceIn(0, 23))
    }
    var minuteState by rememberSaveable {
        mutableIntStateOf(initialAlarmMinute.coerceIn(0, 59))
    }
    // Sanitize is applied to the initial value, on resync, when reporting and on start. It is not
    // applied to values coming back from the ruler.
    var napMinutesState by rememberSaveable {
        mutableIntStateOf(NapDurationPolicy.sanitize(initialNapMinutes))
    }
    var alarmEnabled by rememberSaveable {
        mutableStateOf(initialAlarmEnabled)
    }

    // These effects also run on first composition and write the same clamped values again. Later,
    // a different initial value from the caller overwrites whatever the user had picked. The keys
    // are compared by value, so passing the same numbers again resets nothing.
    LaunchedEffect(initialAlarmHour, initialAlarmMinute) {
        hourState = initialAlarmHour.coerceIn(0, 23)
        minuteState = initialAlarmMinute.coerceIn(0, 59)
    }
    LaunchedEffect(initialNapMinutes) {
        napMinutesState = NapDurationPolicy.sanitize(initialNapMinutes)
    }
    LaunchedEffect(initialAlarmEnabled) {
        alarmEnabled = initialAlarmEnabled
    }
    // Runs the callback after composition instead of during it, and only when one of the four keys
    // changes. A new onPickerStateChange lambda on its own does not trigger a call.
    LaunchedEffect(alarmEnabled, hourState, minuteState, napMinutesState) {
        onPickerStateChange(
            alarmEnabled,
            hourState.coerceIn(0, 23),
            minuteState.coerceIn(0, 59),
            NapDurationPolicy.sanitize(napMinutesState),
        )
    }

    // Captured once per time in composition, with seconds and nanoseconds dropped. The estimate
    // and the nap wake time therefore stay tied to the moment the sheet opened and do not follow
    // the live clock.
    val now = remember { toMinutePrecision(LocalTime.now()) }
    val sleepTime = remember(hourState, minuteState) {
        toMinutePrecision(
            LocalTime.of(hourState.coerceIn(0, 23), minuteState.coerceIn(0, 59)),
        )
    }
    // Example: now 23:10 and wake 07:00 gives between = -970. Adding 1440 gives 470, shown as 7 h
    // 50 m. Equal times give 0, which becomes 1440, shown as 24 h 0 m.
    val estimate = remember(now, sleepTime) {
        var diffMinutes = ChronoUnit.MINUTES.between(now, sleepTime)
        // A wake time at or before now falls on the next day.
        if (diffMinutes <= 0L) diffMinutes += 24L * 60L
        val h = (diffMinutes / 60L).toInt()
        val m = (diffMinutes % 60L).toInt()
        SleepEstimateUi(line1 = "预计可睡：${h} 小时 ${m} 分钟")
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The strip is 52dp tall and drawn at zIndex 2 over the top of the column, covering the
        // 14dp spacer and most of the header row.
        val closeZoneHeight = 52.dp
        // Empty strip layered above the top of the content.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(closeZoneHeight)
                .align(Alignment.TopCenter)
                .zIndex(2f),
        )

        Column(modifier = Modifier.fillMaxWidth()) {
            Spacer(modifier = Modifier.height(14.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp, bottom = 5.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // weight(1f) lets the title take the free width, which pushes the close box to the
                // end of the row.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = tokens.textStrong,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                )
                // A 44dp tap area around the 24dp icon, with no ripple. It calls onClose, the
                // sheet's dismiss action.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .sleepNoRippleClickable(onClick = onClose),
                    contentAlignment = Alignment.Center,
                ) {
                    AppIcon(
                        resId = AppIcons.close,
                        contentDescription = "Close",
                        size = 24.dp,
                        tint = tokens.textStrong,
                    )
                }
            }

            // With the alarm off, the placeholder takes the same height as the picker it replaces:
            // 132dp for nap, 144dp for sleep. The layout below stays in place when the switch is
            // toggled.
            if (alarmEnabled) {
                if (isNap) {
                    // The ruler is limited to 5..120 minutes, and whatever value it reports is
                    // stored as is.
                    DurationRulerPicker(
                        selectedMinutes = napMinutesState,
                        onMinutesChange = { napMinutesState = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(132.dp),
                        minMinutes = 5,
                        maxMinutes = 120,
                        textColor = tokens.textStrong,
                        tickColor = tokens.textStrong,
                        indicatorColor = tokens.textStrong.copy(alpha = 0.82f),
                        backgroundColor = tokens.surface0,
                    )
                } else {
                    // The wheel reads and writes 24-hour values even though it shows a meridiem.
                    // Each change re-keys sleepTime and the estimate, and triggers the reporting
                    // effect.
                    MeridiemTimeWheelPicker(
                        hour24 = hourState,
                        minute = minuteState,
                        onHour24Change = { hourState = it },
                        onMinuteChange = { minuteState = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(144.dp),
                        colors = MeridiemTimeWheelPickerColors(
                            selectionBackgroundColor = tokens.surface0,
                            containerColor = Color.Transparent,
                            selectedTextColor = tokens.textStrong,
                            unselectedTextColor = tokens.textWeak,
                        ),
                    )
                }
            } else {
                AlarmOffPlaceholder(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(if (isNap) 132.dp else 144.dp),
                )
            }

            // The fixed 38dp height keeps the same gap when the alarm is off and the hint text is
            // left out.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(38.dp),
                contentAlignment = if (isNap) Alignment.TopCenter else Alignment.Center,
            ) {
                if (alarmEnabled) {
                    // LocalTime.plusMinutes wraps past midnight: 23:50 plus 20 gives 00:10, which
                    // the %02d pattern shows as "00:10".
                    val napWakeTime = remember(now, napMinutesState) {
                        toMinutePrecision(now.plusMinutes(napMinutesState.toLong()))
                    }
                    val napWakeText = remember(napWakeTime) {
                        String.format("%02d:%02d", napWakeTime.hour, napWakeTime.minute)
                    }
                    Text(
                        text = if (isNap) {
                            "闹钟将于 $napWakeText 响起"
                        } else {
                            estimate.line1
                        },
                        modifier = Modifier.fillMaxWidth(),
                        color = tokens.textWeak.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }

            // The quick cell and the alarm cell split the row evenly through weight(1f), with a
            // 1dp divider between them.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(tokens.surface2)
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Null title and subtitle fall back to fixed defaults. The image inputs go to
                // QuickCell unchanged, and QuickCell checks them.
                QuickCell(
                    title = quickTitle ?: "雨声",
                    subtitle = quickSubtitle ?: "睡眠助手",
                    modifier = Modifier.weight(1f),
                    alignEnd = false,
                    imageUrl = quickImageUrl,
                    coverType = quickCoverType,
                    imageId = quickImageId,
                    imageVersion = quickImageVersion,
                    icon = AppIcons.whiteNoise,
                    onClick = onQuickClick,
                )
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(26.dp)
                        .background(tokens.strokeSubtle.copy(alpha = 0.18f)),
                )
                // The cell's own onClick is empty, so only the switch changes alarmEnabled. That
                // one change swaps the picker for the placeholder, hides the hint text, flips this
                // title and is reported through onPickerStateChange.
                AlarmStatusCell(
                    title = if (alarmEnabled) "已开启" else "已关闭",
                    subtitle = "闹钟与轻唤醒",
                    checked = alarmEnabled,
                    onCheckedChange = { alarmEnabled = it },
                    modifier = Modifier.weight(1f),
                    onClick = {},
                )
            }

            Spacer(modifier = Modifier.height(30.dp))

            // In nap mode, hour and minute are null and the nap length is sanitized. In sleep
            // mode, the nap length is null and hour and minute are passed as held in state. The
            // alarm flag is passed even when false. The button itself does not close the sheet.
            Surface(
                onClick = {
                    if (isNap) {
                        onStartSleep(alarmEnabled, null, null, NapDurationPolicy.sanitize(napMinutesState))
                    } else {
                        onStartSleep(alarmEnabled, hourState, minuteState, null)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(54.dp),
                shape = RoundedCornerShape(999.dp),
                color = primaryBtn,
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = buttonText,
                        color = onPrimaryBtn,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
                    )
                }
            }

            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}

/**
 * Fills the picker's slot and centers a faded clock icon above the off label, inside a rounded
 * surface that matches the sheet color.
 */
@Composable
private fun AlarmOffPlaceholder(
    modifier: Modifier = Modifier,
) {
    val tokens = LocalSleepTokens.current
    Surface(
        modifier = modifier.clip(RoundedCornerShape(20.dp)),
        color = tokens.surface0,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                AppIcon(
                    resId = AppIcons.closeClock,
                    contentDescription = null,
                    size = 48.dp,
                    tint = tokens.textWeak.copy(alpha = 0.35f),
                )
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = "闹钟已关闭",
                    color = tokens.textWeak.copy(alpha = 0.55f),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * ChronoUnit.MINUTES.between truncates partial minutes, which is why seconds are dropped first.
 * For example, with a raw now of 22:59:30 and a wake time of 23:00, between gives 0, which the
 * estimate would turn into 24 hours. After truncation, now is 22:59 and the result is 1 minute.
 */
private fun toMinutePrecision(time: LocalTime): LocalTime {
    return time.withSecond(0).withNano(0)
}

/**
 * Picks one of three thumbnail sources. A secured reference is built when the cover type is one of
 * two accepted values and the id is positive. Otherwise a plain AsyncImage loads the URL if it has
 * a direct scheme. If neither applies, only the icon is shown. The Row's clickable has no
 * indication, so a tap gives no visual feedback.
 */
@Composable
private fun QuickCell(
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    alignEnd: Boolean = false,
    imageUrl: String? = null,
    coverType: String? = null,
    imageId: Long? = null,
    imageVersion: Int? = null,
    icon: Int? = null,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val iconShape = RoundedCornerShape(12.dp)
    // Trimming first means a whitespace-only URL becomes null instead of being treated as an image
    // source.
    val normalizedUrl = remember(imageUrl) {
        imageUrl?.trim()?.takeIf { it.isNotBlank() }
    }
    // Example: coverType " content_cover " with id 42 gives a reference after trimming. Any other
    // type, or an id of 0 or null, gives null. A null version becomes 0. The raw URL is attached
    // only if it has a direct scheme.
    val imageRef = remember(imageId, coverType, imageVersion, normalizedUrl) {
        val normalizedCoverType = coverType?.trim()?.takeIf {
            it == "content_cover" || it == "combination_cover"
        }
        val validImageId = imageId?.takeIf { it > 0L }
        if (normalizedCoverType != null && validImageId != null) {
            ImageResourceRef(
                resourceType = normalizedCoverType,
                resourceId = validImageId,
                version = imageVersion ?: 0,
                rawForLegacy = normalizedUrl?.takeIf { it.isDirectImageUrl() },
            )
        } else {
            null
        }
    }
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = modifier
            .height(56.dp)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (alignEnd) Arrangement.End else Arrangement.Start,
    ) {
        // alignEnd = true leaves out the thumbnail box and its spacer; the only call in this file
        // passes false.
        if (!alignEnd) {
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(iconShape)
                    .background(tokens.surface0)
                    .border(
                        width = 1.dp,
                        color = tokens.strokeSubtle.copy(alpha = 0.6f),
                        shape = iconShape,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is drawn first, and any image below it is stacked on top at full size.
                // AsyncImage's transparent placeholder and error painters leave the icon visible
                // until the image loads, or if it fails.
                if (icon != null) {
                    AppIcon(
                        resId = icon,
                        contentDescription = null,
                        size = 18.dp,
                        tint = tokens.textStrong,
                    )
                }
                if (imageRef != null) {
                    SecureAsyncImage(
                        imageRef = imageRef,
                        contentDescription = title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        fallbackUrl = normalizedUrl,
                    )
                } else if (normalizedUrl != null && normalizedUrl.isDirectImageUrl()) {
                    AsyncImage(
                        model = normalizedUrl,
                        contentDescription = title,
                        modifier = Modifier.fillMaxSize(),
                        placeholder = ColorPainter(Color.Transparent),
                        error = ColorPainter(Color.Transparent),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
        }
        // The text column takes the width left after the thumbnail. Each line is kept to one line
        // and ellipsized.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = if (alignEnd) Alignment.End else Alignment.Start,
        ) {
            Text(
                text = title,
                color = tokens.textStrong,
                style = MaterialTheme.typography.labelMedium,
                textAlign = if (alignEnd) TextAlign.End else TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = subtitle,
                color = tokens.textWeak,
                style = MaterialTheme.typography.labelSmall,
                textAlign = if (alignEnd) TextAlign.End else TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}

private fun String.isDirectImageUrl(): Boolean {
    return startsWith("http://", ignoreCase = true) ||
        startsWith("https://", ignoreCase = true) ||
        startsWith("file://", ignoreCase = true) ||
        startsWith("content://", ignoreCase = true) ||
        startsWith("android.resource://", ignoreCase = true)
}

/**
 * Lays out end-aligned text against a trailing switch. A tap on the row runs onClick, while the
 * switch reports through onCheckedChange, so the two are separate paths.
 */
@Composable
private fun AlarmStatusCell(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val isNight = LocalSleepVisuals.current.isNight
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = modifier
            .height(56.dp)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Takes the free width and aligns the text to the end, so it sits right next to the
        // switch.
        Column(
            modifier = Modifier.weight(1f).fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.End,
        ) {
            Text(
                text = title,
                color = tokens.textStrong,
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.End,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.height(0.dp))
            Text(
                text = subtitle,
                color = tokens.textWeak,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.End,
                maxLines = 1,
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        // The checked value comes from the caller's state; the switch holds none of its own, so
        // its position changes only when onCheckedChange updates that state.
        SleepSwitch(
            checked = checked,
            onCheckedChange = onCheckedChange,
        )
    }
}
