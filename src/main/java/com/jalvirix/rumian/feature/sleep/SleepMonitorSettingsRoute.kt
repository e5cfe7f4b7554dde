/*
 * Renders the sleep-monitor settings page: a route collects the view model's UI state and monitor
 * settings as lifecycle-aware state and passes them, with setter callbacks, to a screen that holds
 * no settings of its own. The screen lists toggle rows, a ringtone row and a snooze row that open
 * bottom sheets, a row that navigates to the optimization page, and a battery tip. Picked values
 * go back only through the callbacks, so every row and sheet redraws when the view model's flows
 * emit new settings. Only sheet visibility, the snooze draft and the battery reading are held
 * locally. The snooze sheet's wheel is a very long LazyColumn that wraps values with modular
 * arithmetic and snaps to the centered item once scrolling stops.
 */
package com.jalvirix.rumian.feature.sleep

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.capability.alarm.WakeRingtonePreviewPlayer
import com.jalvirix.rumian.capability.alarm.WakeRingtoneResolver
import com.jalvirix.rumian.capability.alarm.toWakeRingtoneText
import com.jalvirix.rumian.capability.alarm.wakeRingtoneOptions
import com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettings
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.components.SleepPrimaryButton
import com.jalvirix.rumian.core.ui.components.SleepSettingRow
import com.jalvirix.rumian.core.ui.components.SleepSheetHeader
import com.jalvirix.rumian.core.ui.components.SleepSheetOptionRow
import com.jalvirix.rumian.core.ui.components.SleepSwitch
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.feature.player.sheet.LocalPlayerSheetDismissAction
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetScaffold
import kotlin.math.abs

/**
 * Wires the screen to the view model: each setter is passed as a bound method reference, so a tap
 * calls the model directly, and the screen reads the new value back from the collected flows.
 */
@Composable
fun SleepMonitorSettingsRoute(
    onBack: () -> Unit,
    onOpenSleepOptimization: () -> Unit,
    model: SleepViewModel = hiltViewModel(),
) {
    // Both flows are collected with lifecycle awareness, so collection pauses while the screen is
    // below the started state instead of updating in the background.
    val state by model.uiState.collectAsStateWithLifecycle()
    val settings by model.monitorSettings.collectAsStateWithLifecycle()
    SleepMonitorSettingsScreen(
        state = state,
        settings = settings,
        onBack = onBack,
        onRecordSoundChange = model::setRecordSoundEnabled,
        onWakeAlarmChange = model::setWakeAlarmEnabled,
        onRealtimeDecibelChange = model::setRealtimeDecibelEnabled,
        onLightWakeChange = model::setLightWakeEnabled,
        onRingVibrationChange = model::setRingVibrationEnabled,
        onRingtoneSelect = model::setRingtoneCode,
        onSnoozeMinutesChange = model::setSnoozeMinutes,
        onOpenSleepOptimization = onOpenSleepOptimization,
    )
}

/**
 * Holds only the two sheet-visibility flags and the battery reading; every switch position,
 * ringtone code and snooze length shown here comes from the settings argument.
 */
@Composable
private fun SleepMonitorSettingsScreen(
    state: SleepUiState,
    settings: SleepMonitorFeatureSettings,
    onBack: () -> Unit,
    onRecordSoundChange: (Boolean) -> Unit,
    onWakeAlarmChange: (Boolean) -> Unit,
    onRealtimeDecibelChange: (Boolean) -> Unit,
    onLightWakeChange: (Boolean) -> Unit,
    onRingVibrationChange: (Boolean) -> Unit,
    onRingtoneSelect: (String) -> Unit,
    onSnoozeMinutesChange: (Int) -> Unit,
    onOpenSleepOptimization: () -> Unit,
) {
    val context = LocalContext.current
    // Null until the battery effect has read the sticky broadcast, and while null the page is
    // treated as not low on battery.
    val batteryPercent = rememberBatteryPercent(context)
    // Strictly below 15 counts as low: 14 gives true, 15 gives false.
    val lowBatteryPaused = batteryPercent != null && batteryPercent < 15
    val scrollState = rememberScrollState()
    // Built once from the gradient's top and bottom colors, so the system bar style matches the
    // page background and is not recreated on each recomposition.
    val systemBarState = remember {
        SystemBarState.fromBackgrounds(SettingsSkyTop, SettingsSkyBottom)
    }
    RememberSystemBarStyle(systemBarState)
    // Plain remember, not rememberSaveable, so an open sheet closes again if the activity is
    // recreated.
    val ringtonePickerVisible = remember { mutableStateOf(false) }
    val snoozePickerVisible = remember { mutableStateOf(false) }

    // A Box so the two sheets, composed after the Column, draw over the scrolling content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    0f to SettingsSkyTop,
                    0.54f to SettingsSkyMiddle,
                    1f to SettingsSkyBottom,
                ),
            ),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
        ) {
            SleepPageTopBar(
                title = "睡眠监测设置",
                onBack = onBack,
                contentColor = SettingsTextStrong,
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                SettingsSectionTitle("监测功能")
                SettingSwitchRow(
                    title = "记录声音",
                    desc = "保存鼾声、人声、咳嗽等有效声音片段，用于睡眠报告。",
                    checked = settings.recordSoundEnabled,
                    onCheckedChange = onRecordSoundChange,
                )
                SettingSwitchRow(
                    title = "实时分贝显示",
                    desc = "在监测页底部显示当前环境声分贝；关闭后不展示分贝条。",
                    checked = settings.realtimeDecibelEnabled,
                    onCheckedChange = onRealtimeDecibelChange,
                )

                SettingsSectionTitle("唤醒设置")
                // The description reads alarm data from the UI state, while the switch position
                // reads the stored wake-alarm setting; the two come from different flows.
                SettingSwitchRow(
                    title = "定时唤醒",
                    desc = if (state.alarmEnabled) {
                        "当前唤醒时间：${state.alarmText}"
                    } else {
                        "关闭后会取消系统唤醒闹钟。"
                    },
                    checked = settings.wakeAlarmEnabled,
                    onCheckedChange = onWakeAlarmChange,
                )
                SettingSwitchRow(
                    title = "轻唤醒",
                    desc = "闹钟响起时先低音量播放，再逐步增强。",
                    checked = settings.lightWakeEnabled,
                    onCheckedChange = onLightWakeChange,
                )
                SettingSwitchRow(
                    title = "响铃振动",
                    desc = "唤醒闹钟响铃时同步振动。",
                    checked = settings.ringVibrationEnabled,
                    onCheckedChange = onRingVibrationChange,
                )
                RingtoneRow(
                    code = settings.ringtoneCode,
                    onClick = { ringtonePickerVisible.value = true },
                )
                // The same safeSnoozeMinutes value feeds this row and the picker sheet, so both
                // show the same number.
                SnoozeMinutesRow(
                    minutes = settings.safeSnoozeMinutes,
                    onClick = { snoozePickerVisible.value = true },
                )
                SettingsSectionTitle("优化设置")
                SleepOptimizationRow(onOpenSleepOptimization)

                BottomTip(
                    lowBatteryPaused = lowBatteryPaused,
                    batteryPercent = batteryPercent,
                )
            }
        }
        // Both sheets are always called but return at once when their flag is false, which also
        // drops their remembered state.
        RingtonePickerSheet(
            visible = ringtonePickerVisible.value,
            selected = settings.ringtoneCode,
            onDismiss = { ringtonePickerVisible.value = false },
            onSelect = onRingtoneSelect,
        )
        // Confirming saves the draft and closes the sheet; dismissing only closes it, so an
        // unconfirmed wheel position is discarded.
        SnoozeMinutesPickerSheet(
            visible = snoozePickerVisible.value,
            minutes = settings.safeSnoozeMinutes,
            onDismiss = { snoozePickerVisible.value = false },
            onConfirm = {
                onSnoozeMinutesChange(it)
                snoozePickerVisible.value = false
            },
        )
    }
}

@Composable
private fun SettingsSectionTitle(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = 4.dp, top = 4.dp),
        color = SettingsTextSubtle,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
private fun SettingSwitchRow(
    title: String,
    desc: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The row click sends the negated current value; the switch flips only after the model's new
    // setting flows back into checked.
    SleepSettingRow(
        title = title,
        subtitle = desc,
        onClick = { onCheckedChange(!checked) },
        backgroundColor = SettingsCardBg,
        titleColor = SettingsTextStrong,
        subtitleColor = SettingsTextWeak,
        trailing = {
            // The whole row handles the toggle, so the switch itself only displays the state.
            SleepSwitch(
                checked = checked,
                onCheckedChange = null,
            )
        },
    )
}

@Composable
private fun RingtoneRow(code: String, onClick: () -> Unit) {
    // The trailing label is derived from the stored ringtone code, and the chevron signals that a
    // tap opens the picker.
    SleepSettingRow(
        title = "铃声",
        trailingText = code.toWakeRingtoneText(),
        onClick = onClick,
        backgroundColor = SettingsCardBg,
        titleColor = SettingsTextStrong,
        trailingColor = SettingsTextWeak,
        trailing = { SettingsChevron() },
    )
}

@Composable
private fun SnoozeMinutesRow(minutes: Int, onClick: () -> Unit) {
    // The row shows the stored minutes followed by a unit suffix, for example 5 becomes the number
    // 5 with the suffix appended.
    SleepSettingRow(
        title = "再睡一会",
        trailingText = "${minutes}分钟",
        onClick = onClick,
        backgroundColor = SettingsCardBg,
        titleColor = SettingsTextStrong,
        trailingColor = SettingsTextWeak,
        trailing = { SettingsChevron() },
    )
}

@Composable
private fun SleepOptimizationRow(onClick: () -> Unit) {
    SleepSettingRow(
        title = "睡眠体验优化",
        subtitle = "检查通知、电池优化和后台运行设置，减少监测中断和闹钟不响。",
        onClick = onClick,
        backgroundColor = SettingsCardBg,
        titleColor = SettingsTextStrong,
        subtitleColor = SettingsTextWeak,
        trailing = { SettingsChevron() },
    )
}

// The arrow that marks a row opening a picker or another page.
@Composable
private fun SettingsChevron() {
    AppIcon(
        resId = AppIcons.right,
        contentDescription = null,
        size = LocalSleepIconSizes.current.small,
        tint = SettingsTextWeak,
    )
}

/**
 * Selection takes effect immediately: tapping an option saves its code and starts a preview, and
 * the done button only stops the preview and closes the sheet.
 */
@Composable
private fun RingtonePickerSheet(
    visible: Boolean,
    selected: String,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
) {
    // Returning here removes the player and its dispose effect from composition, and that removal
    // runs onDispose and stops any preview still playing.
    if (!visible) return
    val context = LocalContext.current
    // Keyed on the context, so a new player is created only if the context changes.
    val previewPlayer = remember(context) {
        WakeRingtonePreviewPlayer(context)
    }
    DisposableEffect(previewPlayer) {
        onDispose { previewPlayer.stop() }
    }
    // The option list is built once per time the sheet enters composition.
    val options = remember { wakeRingtoneOptions() }
    // The stored code is normalized before comparison so that it can match one of the option
    // codes; it is recomputed only when the selected code changes.
    val current = remember(selected) { WakeRingtoneResolver.normalize(selected) }
    // Outside dismissal stops the preview before reporting the close, so no sound keeps playing
    // after the sheet is gone.
    AppDarkBottomSheet(
        onDismiss = {
            previewPlayer.stop()
            onDismiss()
        },
        height = 286.dp,
    ) {
        // The close icon and done button use the dismiss action provided by the sheet scaffold
        // rather than calling onDismiss directly, stopping the preview first.
        val dismiss = LocalPlayerSheetDismissAction.current
        SheetTopBar(
            title = "铃声",
            onClose = {
                previewPlayer.stop()
                dismiss()
            },
        )
        Text(
            text = "用于睡眠监测结束时的唤醒闹钟，普通每日提醒只发送系统通知。",
            modifier = Modifier.padding(bottom = 12.dp),
            color = SettingsTextWeak,
            style = MaterialTheme.typography.bodySmall,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(Color.White.copy(alpha = 0.06f)),
            verticalArrangement = Arrangement.Top,
        ) {
            // Each tap both saves the code and previews it, so browsing the options also changes
            // the stored setting.
            options.forEachIndexed { index, option ->
                RingtoneOptionRow(
                    title = option.title,
                    desc = option.description,
                    selected = option.code == current,
                    onClick = {
                        onSelect(option.code)
                        previewPlayer.play(option.code)
                    },
                )
                // Dividers go only between rows: with three options, two dividers are drawn and
                // none follows the last row.
                if (index != options.lastIndex) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color.White.copy(alpha = 0.08f)),
                    )
                }
            }
        }
        SheetPrimaryButton(
            text = "完成",
            onClick = {
                previewPlayer.stop()
                dismiss()
            },
            modifier = Modifier.padding(top = 18.dp),
        )
    }
}

@Composable
private fun RingtoneOptionRow(
    title: String,
    desc: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    SleepSheetOptionRow(
        title = title,
        selected = selected,
        onClick = onClick,
        subtitle = desc,
        titleColor = SettingsTextStrong,
        selectedColor = SettingsSelected,
        subtitleColor = SettingsTextWeak,
    )
}

/**
 * Keeps an editable draft so the wheel can move freely and only the confirm button commits the
 * chosen value.
 */
@Composable
private fun SnoozeMinutesPickerSheet(
    visible: Boolean,
    minutes: Int,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
) {
    // Leaving composition when hidden discards the draft, so each opening starts again from the
    // stored minutes.
    if (!visible) return
    // The draft is clamped to the wheel's 1..10 range, so a stored 0 opens at 1 and a stored 15
    // opens at 10; it resets when the stored minutes change.
    val draftMinutes = remember(visible, minutes) {
        mutableIntStateOf(minutes.coerceIn(1, 10))
    }
    AppDarkBottomSheet(onDismiss = onDismiss, height = 290.dp) {
        val dismiss = LocalPlayerSheetDismissAction.current
        // The close button dismisses without calling onConfirm, so the draft is lost.
        SheetTopBar(title = "再睡一会", onClose = dismiss)
        SnoozeWheelPanel(
            value = draftMinutes.intValue,
            onValueChange = { draftMinutes.intValue = it },
            selectedColor = Color.White.copy(alpha = 0.94f),
            unselectedColor = Color.White.copy(alpha = 0.34f),
            modifier = Modifier.padding(top = 4.dp, bottom = 18.dp),
        )
        SheetPrimaryButton(
            text = "好",
            onClick = { onConfirm(draftMinutes.intValue) },
        )
    }
}

/**
 * The box is three wheel rows tall (3 × 52dp = 156dp), and the unit label sits 72dp right of
 * center beside the 112dp-wide picker.
 */
@Composable
private fun SnoozeWheelPanel(
    value: Int,
    onValueChange: (Int) -> Unit,
    selectedColor: Color,
    unselectedColor: Color,
    modifier: Modifier = Modifier,
) {
    val itemHeight = 52.dp
    val pickerWidth = 112.dp
    val gap = 72.dp
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(itemHeight * 3),
        contentAlignment = Alignment.Center,
    ) {
        WheelNumberPicker(
            value = value,
            range = 1..10,
            onValueChange = onValueChange,
            selectedColor = selectedColor,
            unselectedColor = unselectedColor,
            itemHeight = itemHeight,
            visibleItems = 3,
            modifier = Modifier
                .align(Alignment.Center)
                .width(pickerWidth),
        )
        Text(
            text = "分钟",
            modifier = Modifier
                .align(Alignment.Center)
                .offset(x = gap),
            color = selectedColor,
            fontSize = 22.sp,
            lineHeight = 26.sp,
            fontWeight = FontWeight.Normal,
        )
    }
}

/**
 * Shows a looping number wheel: a LazyColumn of WHEEL_TOTAL_COUNT rows maps each index to a value
 * modulo the range size, starts near the middle, and when a scroll ends snaps the nearest row to
 * the center and reports its value. External value changes scroll the list only when it is idle
 * and not already showing that value.
 */
@Composable
private fun WheelNumberPicker(
    value: Int,
    range: IntRange,
    onValueChange: (Int) -> Unit,
    selectedColor: Color,
    unselectedColor: Color,
    itemHeight: Dp,
    visibleItems: Int,
    modifier: Modifier = Modifier,
) {
    // Maps a value to its row next to the base index, clamping first: with base 5000 and range
    // 1..10, value 3 gives 5002 and value 12 gives 5009.
    fun valueToIndex(baseIndex: Int, range: IntRange, value: Int): Int =
        baseIndex + (value.coerceIn(range.first, range.last) - range.first)

    // floorMod keeps the offset non-negative for rows above the base: index 4999 with base 5000
    // and 10 values gives floorMod(-1, 10) = 9, so value 10.
    fun indexToValue(range: IntRange, baseIndex: Int, valuesCount: Int, index: Int): Int =
        range.first + Math.floorMod(index - baseIndex, valuesCount)

    // The midpoint of the viewport's start and end offsets, in the same pixel space as the item
    // offsets, so it can be compared with item centers.
    fun viewportCenterPx(state: LazyListState): Float {
        val layoutInfo = state.layoutInfo
        return (layoutInfo.viewportStartOffset + layoutInfo.viewportEndOffset) / 2f
    }

    // Picks the visible item whose center is closest to the viewport center; it is null only when
    // nothing is laid out.
    fun centeredItemInfo(state: LazyListState): LazyListItemInfo? =
        state.layoutInfo.visibleItemsInfo.minByOrNull {
            abs(it.offset + it.size / 2f - viewportCenterPx(state))
        }

    // Falls back to the first visible index before the first layout has produced any items.
    fun nearestIndex(state: LazyListState): Int =
        centeredItemInfo(state)?.index ?: state.firstVisibleItemIndex

    // A positive delta means the item's center is below the viewport center, so scrolling forward
    // by that delta lifts it into place. Gaps of half a pixel or less are skipped to avoid tiny
    // animations. Returns the item's index even when no scroll was needed.
    suspend fun snapNearestItemToCenter(state: LazyListState): Int? {
        val info = centeredItemInfo(state) ?: return null
        val delta = info.offset + info.size / 2f - viewportCenterPx(state)
        if (abs(delta) > 0.5f) {
            state.animateScrollBy(delta)
        }
        return info.index
    }

    // Clamped so an out-of-range value still maps to a real row.
    val safeValue = value.coerceIn(range.first, range.last)
    // At least 1, so the modulo in indexToValue and the base calculation never divide by zero for
    // an empty range.
    val count = range.count().coerceAtLeast(1)
    // Start in the middle of the long list, aligned to the first value, so the wheel can scroll both ways.
    val infiniteBase = remember(count) { WHEEL_TOTAL_COUNT / 2 - (WHEEL_TOTAL_COUNT / 2) % count }
    // With 10 values the base is 5000, so a value of 3 starts the list at row 5002, with thousands
    // of rows available in each direction.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = valueToIndex(infiniteBase, range, safeValue),
    )
    // derivedStateOf recomposes the rows only when the centered index changes, not on every
    // scrolled pixel.
    val selectedIndex = remember {
        derivedStateOf { nearestIndex(listState) }
    }

    // Keeps the wheel in step with value changes from outside.
    LaunchedEffect(safeValue, infiniteBase) {
        // Skips when the centered row already shows the value, which is the normal case right
        // after this wheel reported that value itself.
        if (indexToValue(range, infiniteBase, count, nearestIndex(listState)) == safeValue) return@LaunchedEffect
        // Does not interrupt a scroll the user is making; the value reported when that scroll ends
        // takes over.
        if (listState.isScrollInProgress) return@LaunchedEffect
        // Jumps without animation to the value's row, then snaps it to the exact center.
        listState.scrollToItem(valueToIndex(infiniteBase, range, safeValue))
        snapNearestItemToCenter(listState)
    }
    // These hold the latest value and callback so the long-running collector below uses them
    // without being restarted.
    val currentValue by rememberUpdatedState(value)
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    // Runs each time scrolling stops, whether after a fling, a drag or a programmatic scroll.
    LaunchedEffect(listState, infiniteBase) {
        snapshotFlow { listState.isScrollInProgress }
            .collect { scrolling ->
                if (!scrolling) {
                    // Snapping first means the reported value is the one that ends up centered on
                    // screen.
                    val index = snapNearestItemToCenter(listState) ?: return@collect
                    val next = indexToValue(range, infiniteBase, count, index)
                    // Reports only a real change, so an idle pass that lands on the value already
                    // held does not call back again.
                    if (next != currentValue) currentOnValueChange(next)
                }
            }
    }

    // Three rows of 52dp make a 156dp viewport, and a padding of 52dp (3 / 2 = 1 row) at each end
    // centers one row between two partly dimmed neighbours.
    LazyColumn(
        state = listState,
        modifier = modifier.height(itemHeight * visibleItems),
        contentPadding = PaddingValues(vertical = itemHeight * (visibleItems / 2)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Each row's label comes from the modulo mapping, so rows 5000 and 5010 both show 1; only
        // the row at the centered index uses the selected color.
        items(WHEEL_TOTAL_COUNT) { index ->
            Box(
                modifier = Modifier.height(itemHeight),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = indexToValue(range, infiniteBase, count, index).toString(),
                    color = if (index == selectedIndex.value) selectedColor else unselectedColor,
                    fontSize = 22.sp,
                )
            }
        }
    }
}

/**
 * Wraps the shared player sheet scaffold, passing one dark color for all four of its color slots
 * plus fixed spacing arguments; the height differs for each sheet.
 */
@Composable
private fun AppDarkBottomSheet(
    onDismiss: () -> Unit,
    height: Dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val sheetColor = Color(0xFF191A1D)
    PlayerSheetScaffold(
        true,
        onDismiss,
        Modifier,
        sheetColor,
        sheetColor,
        sheetColor,
        sheetColor,
        height,
        20.dp,
        Color.Black.copy(alpha = 0.28f),
        false,
        20.dp,
        12.dp,
        20.dp,
        true,
        content,
    )
}

@Composable
private fun SheetTopBar(title: String, onClose: () -> Unit) {
    // A sheet header with a close button in a slightly translucent white.
    SleepSheetHeader(
        title = title,
        onClose = onClose,
        closeColor = Color.White.copy(alpha = 0.86f),
    )
}

@Composable
private fun SheetPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The button always fills the sheet's width; the caller's modifier adds spacing only.
    SleepPrimaryButton(
        text = text,
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        containerColor = Color(0xFF343538),
        contentColor = Color.White.copy(alpha = 0.94f),
    )
}

/**
 * The 0 fallback never appears in the text, because lowBatteryPaused is true only when a reading
 * exists.
 */
@Composable
private fun BottomTip(lowBatteryPaused: Boolean, batteryPercent: Int?) {
    val battery = batteryPercent ?: 0
    val text = if (lowBatteryPaused) {
        "当前电量${battery}%，已低于15%。将暂停声音监测；低于5%时，将自动保存睡眠记录并结束睡眠监测。"
    } else {
        "注：电量低于15%时，将暂停声音监测；低于5%时，将自动保存睡眠记录并结束睡眠监测。"
    }
    // A translucent amber background and light amber text mark the low-battery state; otherwise
    // the tip uses the page's faint card color.
    val background = if (lowBatteryPaused) {
        Color(0xFFFFB020).copy(alpha = 0.15f)
    } else {
        Color.White.copy(alpha = 0.06f)
    }
    val textColor = if (lowBatteryPaused) Color(0xFFFFD38A) else SettingsTextWeak
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(background, RoundedCornerShape(LocalSleepRadii.current.md))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = text,
            color = textColor,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Reads the battery level once per context from the sticky battery-changed broadcast: registering
 * a null receiver returns the last sticky intent without starting to listen, so the value does not
 * update while the page stays open.
 */
@Composable
private fun rememberBatteryPercent(context: Context): Int? {
    val value = remember { mutableStateOf<Int?>(null) }
    LaunchedEffect(context) {
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // A missing intent or missing extras fall through as -1, which the check below turns into
        // null.
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // The level is scaled to a percentage: level 57 with scale 100 gives 57, and level 3 with
        // scale 5 gives 60; a scale of 0 yields null rather than a division by zero.
        value.value = if (level >= 0 && scale > 0) {
            ((level * 100f) / scale.toFloat()).toInt().coerceIn(0, 100)
        } else {
            null
        }
    }
    return value.value
}

/**
 * The number of rows in the wheel list; the starting base sits near its middle, so a user would
 * need thousands of rows of scrolling to reach either end.
 */
private const val WHEEL_TOTAL_COUNT = 10000

/**
 * Top, middle and bottom stops of the page gradient; the top and bottom also set the system bar
 * style.
 */
private val SettingsSkyTop = Color(0xFF080B22)
private val SettingsSkyMiddle = Color(0xFF171A42)
private val SettingsSkyBottom = Color(0xFF332B68)

/**
 * Row cards reuse the immersive sleep surface color so they match the other sleep screens.
 */
private val SettingsCardBg = SleepImmersiveColors.Surface

private val SettingsSelected = Color.White

/**
 * Text colors range from strong to subtle by alpha on white: titles at 0.94, descriptions and
 * trailing text at 0.55, section headings at 0.38.
 */
private val SettingsTextStrong = Color.White.copy(alpha = 0.94f)

private val SettingsTextWeak = Color.White.copy(alpha = 0.55f)

private val SettingsTextSubtle = Color.White.copy(alpha = 0.38f)
