/*
 * Renders the daily-reminder list and the reminder editor as stateless Compose screens that draw
 * from passed-in state and report every user action through callbacks. The list screen shows one
 * card per AlarmReminderSetting, or an empty-state overlay, and forwards toggles, edits and adds.
 * The editor shows a time wheel plus type and repeat rows, and keeps only local flags for which
 * bottom sheet is open. A choice made in a sheet goes out through onTypeChange or
 * onRepeatDaysChange and the sheet closes. Repeat days are a weekday bit mask, with 一 as bit 1 up
 * to 日 as bit 64. Every sheet is built on one shared scaffold and colour set.
 */
package com.jalvirix.rumian.feature.alarmreminder

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.MeridiemTimeWheelPicker
import com.jalvirix.rumian.core.ui.components.MeridiemTimeWheelPickerColors
import com.jalvirix.rumian.core.ui.components.MeridiemTimeWheelPickerDimensions
import com.jalvirix.rumian.core.ui.components.PageStateOverlay
import com.jalvirix.rumian.core.ui.components.SleepPageTopBar
import com.jalvirix.rumian.core.ui.components.SleepPrimaryButton
import com.jalvirix.rumian.core.ui.components.SleepSettingRow
import com.jalvirix.rumian.core.ui.components.SleepSheetHeader
import com.jalvirix.rumian.core.ui.components.SleepSheetOptionRow
import com.jalvirix.rumian.core.ui.components.SleepSwitch
import com.jalvirix.rumian.core.ui.components.SleepTopBarTextAction
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.feature.player.sheet.LocalPlayerSheetDismissAction
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetScaffold

/**
 * Stateless list screen for daily sleep reminders.
 */
@Composable
fun AlarmReminderScreen(
    state: AlarmReminderUiState,
    onBack: () -> Unit,
    onToggle: (AlarmReminderSetting, Boolean) -> Unit,
    onEditClick: (AlarmReminderSetting) -> Unit,
    onAddClick: () -> Unit,
) {
    val page = AlarmReminderColors.Page
    // Both system bars take the page colour. The state is remembered with the colour as key, so it
    // is rebuilt only if that colour changes, not on every recomposition.
    val systemBarState = remember(page) {
        SystemBarState.fromBackgrounds(page, page, Color.Transparent)
    }
    RememberSystemBarStyle(systemBarState)
    val settings = state.settings
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(page),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
        ) {
            SleepPageTopBar(
                title = "每日提醒",
                onBack = onBack,
                contentColor = AlarmReminderColors.TextPrimary,
            ) {
                // Once ten or more settings exist, the add action is drawn in the tertiary colour.
                // Only the colour changes here; the click is still passed to onAddClick, so the
                // caller decides whether an add is allowed.
                SleepTopBarTextAction(
                    text = "添加",
                    onClick = onAddClick,
                    enabledColor = if (settings.size >= 10) {
                        AlarmReminderColors.TextTertiary
                    } else {
                        AlarmReminderColors.TextPrimary
                    },
                )
            }

            // The list is composed only when there are settings. With an empty list, the column
            // holds just the top bar and the overlay below fills the rest.
            if (settings.isNotEmpty()) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = 20.dp,
                        top = 14.dp,
                        end = 20.dp,
                        bottom = 36.dp,
                    ),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Items are keyed by clientId, so each card's remembered state follows its
                    // setting when the list changes. LazyColumn needs these keys to be unique. The
                    // first card gets no top padding and later cards get 14dp, so the gap appears
                    // only between cards.
                    items(
                        count = settings.size,
                        key = { index -> settings[index].clientId },
                    ) { index ->
                        AlarmReminderCard(
                            setting = settings[index],
                            onToggle = onToggle,
                            onEditClick = onEditClick,
                            modifier = Modifier.padding(top = if (index == 0) 0.dp else 14.dp),
                        )
                    }
                }
            }
        }

        // The overlay is declared after the Column inside the Box, so it draws on top of the page
        // and leaves the top bar usable.
        if (settings.isEmpty()) {
            PageStateOverlay(
                state = EmptyStateUi(
                    iconRes = AppIcons.noData,
                    title = "暂无提醒",
                    desc = "你还没有添加每日提醒",
                ),
                titleColor = AlarmReminderColors.TextPrimary,
                descColor = AlarmReminderColors.TextSecondary,
            )
        }
    }
}

/**
 * Edit screen for reminder time, repeat days and type.
 */
@Composable
fun AlarmReminderEditScreen(
    editor: AlarmReminderEditorState,
    onBack: () -> Unit,
    onSave: () -> Unit,
    onHourChange: (Int) -> Unit,
    onMinuteChange: (Int) -> Unit,
    onRepeatDaysChange: (Int) -> Unit,
    onTypeChange: (AlarmReminderType) -> Unit,
    onDelete: () -> Unit,
) {
    val page = AlarmReminderColors.Page
    val textPrimary = AlarmReminderColors.TextPrimary
    val textSecondary = AlarmReminderColors.TextSecondary
    val centerPanel = AlarmReminderColors.CenterPanel
    val notePanel = AlarmReminderColors.NotePanel
    val noteText = AlarmReminderColors.TextSecondary
    val cardStrong = AlarmReminderColors.CardStrong
    val systemBarState = remember(page) {
        SystemBarState.fromBackgrounds(page, page, Color.Transparent)
    }
    RememberSystemBarStyle(systemBarState)

    // The sheet flags are keyed by clientId. Opening the editor for a different reminder resets
    // them all to closed instead of carrying an open sheet over.
    var showTypeSheet by remember(editor.clientId) { mutableStateOf(false) }
    var showRepeatSheet by remember(editor.clientId) { mutableStateOf(false) }
    var showCustomRepeatSheet by remember(editor.clientId) { mutableStateOf(false) }
    var showDeleteSheet by remember(editor.clientId) { mutableStateOf(false) }
    // Working copy of the mask used by the custom-repeat sheet. It is re-seeded whenever
    // editor.repeatDays changes and clamped to 1..127. A stored mask of 0 therefore starts out as
    // 1, with only the first weekday chip selected.
    var customRepeatMask by remember(editor.repeatDays) {
        mutableIntStateOf(editor.repeatDays.coerceIn(1, 127))
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(page),
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .navigationBarsPadding(),
        ) {
            SleepPageTopBar(
                title = editor.pageTitle,
                onBack = onBack,
                contentColor = AlarmReminderColors.TextPrimary,
            ) {
                SleepTopBarTextAction(
                    text = "保存",
                    onClick = onSave,
                    enabledColor = AlarmReminderColors.TextPrimary,
                )
            }

            // Scrolls the editor body on its own, so the top bar with the save action stays fixed
            // above it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = 0.dp,
                        end = 0.dp,
                        top = 0.dp,
                        bottom = 28.dp,
                    ),
            ) {
                // Hour and minute go straight from the editor state to the picker, and every wheel
                // change is passed through unchanged. The editor state stays the only source of
                // the displayed time.
                TimeWheelPanel(
                    hour = editor.hour,
                    minute = editor.minute,
                    onHourChange = onHourChange,
                    onMinuteChange = onMinuteChange,
                    textColor = textPrimary,
                    hintColor = textSecondary,
                    panelColor = centerPanel,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp),
                )

                TipCard(
                    text = "提醒会以系统通知发送，并可显示在锁屏和通知栏。请保持入睡的通知权限开启。",
                    containerColor = notePanel,
                    textColor = noteText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(top = 16.dp, bottom = 14.dp),
                )

                // The two setting rows only open their sheets. The displayed subtitles come from
                // editor.type and editor.repeatText, so they update once the caller applies a
                // change.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    shape = RoundedCornerShape(LocalSleepRadii.current.xl),
                    color = cardStrong,
                ) {
                    Column {
                        SettingRow(
                            title = "提醒类型",
                            subtitle = editor.type.title,
                            onClick = { showTypeSheet = true },
                        )
                        SettingRow(
                            title = "重复",
                            subtitle = editor.repeatText,
                            onClick = { showRepeatSheet = true },
                        )
                    }
                }

                // Delete is offered only for reminders that already exist, since a new one has
                // nothing stored to remove.
                if (!editor.isNew) {
                    Text(
                        text = "删除提醒",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = 20.dp,
                                vertical = 20.dp,
                            )
                            .clip(RoundedCornerShape(18.dp))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = { showDeleteSheet = true },
                            )
                            .padding(vertical = 14.dp),
                        color = Color(0xFFE86A6A),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }

        // The sheets are declared after the main Column, so each one draws above the editor
        // content. The flags are separate, but the repeat flow clears one flag before setting the
        // next.
        if (showDeleteSheet) {
            DeleteReminderBottomSheet(
                onDismiss = { showDeleteSheet = false },
                onConfirm = {
                    showDeleteSheet = false
                    onDelete()
                },
            )
        }

        if (showTypeSheet) {
            ReminderTypeBottomSheet(
                currentType = editor.type,
                onDismiss = { showTypeSheet = false },
                onSelect = { selected ->
                    onTypeChange(selected)
                    showTypeSheet = false
                },
            )
        }

        // Picking a preset reports its mask and closes the sheet.
        if (showRepeatSheet) {
            RepeatBottomSheet(
                currentRepeat = editor.repeatDays,
                onDismiss = { showRepeatSheet = false },
                onSelectPreset = { selected ->
                    onRepeatDaysChange(selected)
                    showRepeatSheet = false
                },
                onSelectCustom = {
                    customRepeatMask = editor.repeatDays.coerceIn(1, 127)
                    showRepeatSheet = false
                    showCustomRepeatSheet = true
                },
            )
        }

        // Chip taps change only the local mask. Nothing reaches the caller until save, so
        // dismissing this sheet drops the edits. Every path clamps the mask to 1..127, so a saved
        // mask always keeps at least one day.
        if (showCustomRepeatSheet) {
            CustomRepeatBottomSheet(
                selectedMask = customRepeatMask,
                onMaskChange = { customRepeatMask = it.coerceIn(1, 127) },
                onDismiss = { showCustomRepeatSheet = false },
                onSaveClick = {
                    onRepeatDaysChange(customRepeatMask.coerceIn(1, 127))
                    showCustomRepeatSheet = false
                },
            )
        }
    }
}

/**
 * Wraps the shared meridiem wheel picker. It passes the hour in 24-hour form and lets the picker
 * handle the AM/PM split. The transparent container lets the selection band in panelColor show
 * against the page background.
 */
@Composable
private fun TimeWheelPanel(
    hour: Int,
    minute: Int,
    onHourChange: (Int) -> Unit,
    onMinuteChange: (Int) -> Unit,
    textColor: Color,
    hintColor: Color,
    panelColor: Color,
    modifier: Modifier = Modifier,
) {
    MeridiemTimeWheelPicker(
        hour24 = hour,
        minute = minute,
        onHour24Change = onHourChange,
        onMinuteChange = onMinuteChange,
        modifier = modifier
            .padding(horizontal = 20.dp)
            .height(156.dp),
        colors = MeridiemTimeWheelPickerColors(
            containerColor = Color.Transparent,
            selectionBackgroundColor = panelColor,
            selectedTextColor = textColor,
            unselectedTextColor = hintColor,
        ),
        dimensions = MeridiemTimeWheelPickerDimensions.default().copy(
            meridiemWheelWidth = 52.dp,
            cornerRadius = 0.dp,
            horizontalPadding = 0.dp,
            verticalPadding = 0.dp,
            selectionHorizontalPadding = 40.dp,
            numberWheelWidth = 104.dp,
            itemHeight = 58.dp,
            selectionHeight = 54.dp,
            meridiemGap = 18.dp,
            selectedNumberFontSize = 42.sp,
            unselectedNumberFontSize = 28.sp,
            selectedMeridiemFontSize = 18.sp,
            unselectedMeridiemFontSize = 15.sp,
        ),
    )
}

/**
 * Rounded note card holding one block of small body text. It fills the width given by the caller's
 * modifier.
 */
@Composable
private fun TipCard(
    text: String,
    containerColor: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(LocalSleepRadii.current.md),
        color = containerColor,
    ) {
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            color = textColor,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Fixed-height card for one setting. The type title and switch sit at the top, and the time and
 * repeat text are pushed to the bottom by a weighted spacer. Both the whole card and the trailing
 * text label open the editor for the same setting.
 */
@Composable
private fun AlarmReminderCard(
    setting: AlarmReminderSetting,
    onToggle: (AlarmReminderSetting, Boolean) -> Unit,
    onEditClick: (AlarmReminderSetting) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The display time is recomputed only when hour or minute changes, not on every recomposition
    // of the card.
    val displayTime = remember(setting.hour, setting.minute) { setting.toDisplayClockTime() }
    val colors = AlarmReminderColors
    val radii = LocalSleepRadii.current

    // The card is clickable with no ripple indication. Clip and shape use the same xl radius, so
    // the clip outline matches the drawn surface.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(146.dp)
            .clip(RoundedCornerShape(radii.xl))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { onEditClick(setting) },
        shape = RoundedCornerShape(radii.xl),
        color = colors.Card,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = 20.dp,
                    top = 16.dp,
                    end = 16.dp,
                    bottom = 14.dp,
                ),
            verticalArrangement = Arrangement.Top,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = setting.type.title,
                    modifier = Modifier.weight(1f),
                    color = colors.TextPrimary,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Box(
                    modifier = Modifier.size(58.dp, 44.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The switch reports the new checked value together with the setting it
                    // belongs to, so the caller can update that reminder without looking up an
                    // index.
                    SleepSwitch(
                        checked = setting.enabled,
                        onCheckedChange = { onToggle(setting, it) },
                    )
                }
            }

            // Takes up all the leftover height in the 146dp card, which anchors the time block to
            // the bottom padding.
            Spacer(modifier = Modifier.weight(1f))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(
                            text = displayTime.time,
                            color = colors.TextPrimary,
                            fontSize = 36.sp,
                            fontWeight = FontWeight.Normal,
                            lineHeight = 38.sp,
                            maxLines = 1,
                        )
                        Text(
                            text = displayTime.period,
                            modifier = Modifier.padding(start = 7.dp, bottom = 5.dp),
                            color = colors.TextPrimary.copy(alpha = 0.82f),
                            style = MaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                        )
                    }
                    Spacer(modifier = Modifier.height(5.dp))
                    Text(
                        text = setting.repeatText,
                        color = colors.TextSecondary,
                        style = MaterialTheme.typography.labelMedium.copy(
                            fontWeight = FontWeight.Normal,
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Second tap target that runs the same edit callback as the card. Its own padding
                // widens the touch area beyond the text.
                Text(
                    text = "设置",
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { onEditClick(setting) }
                        .padding(start = 16.dp, top = 12.dp, end = 2.dp, bottom = 2.dp),
                    color = colors.TextSecondary,
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Normal),
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Converts a 24-hour setting to 12-hour text plus a period label. Out-of-range input is clamped
 * first, so an hour of 25 is shown as 23, which becomes 11 下午.
 */
private fun AlarmReminderSetting.toDisplayClockTime(): DisplayClockTime {
    val safeHour = hour.coerceIn(0, 23)
    val safeMinute = minute.coerceIn(0, 59)
    // 0 maps to 12, 13..23 map to 1..11, and 1..12 stay as they are. For example, hour 0 and
    // minute 5 give "12:05" 上午, and hour 12 gives "12:00" 下午 because the period test is hour < 12.
    val hour12 = when {
        safeHour == 0 -> 12
        safeHour > 12 -> safeHour - 12
        else -> safeHour
    }
    return DisplayClockTime(
        time = "%02d:%02d".format(hour12, safeMinute),
        period = if (safeHour < 12) "上午" else "下午",
    )
}

@Composable
private fun SettingRow(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
) {
    val iconSizes = LocalSleepIconSizes.current
    SleepSettingRow(
        title = title,
        subtitle = subtitle,
        onClick = onClick,
        titleColor = AlarmReminderColors.TextPrimary,
        subtitleColor = AlarmReminderColors.TextSecondary,
        trailing = {
            AppIcon(
                resId = AppIcons.right,
                contentDescription = "进入",
                size = iconSizes.small,
                tint = AlarmReminderColors.TextTertiary,
            )
        },
    )
}

@Composable
private fun DeleteReminderBottomSheet(
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Confirmation sheet for deletion. Closing the sheet only runs onDismiss, and the red button
    // alone calls onConfirm.
    AppLightBottomSheet(
        onDismiss = onDismiss,
        height = 238.dp,
    ) {
        // The header's close action comes from LocalPlayerSheetDismissAction as provided by the
        // surrounding scaffold, not from onDismiss directly. The other sheets' headers use it the
        // same way.
        SheetTopBar(
            title = "删除提醒",
            onBack = LocalPlayerSheetDismissAction.current,
        )
        Text(
            text = "删除后将停止该提醒，并从已登录设备的云端设置中移除。",
            modifier = Modifier.padding(
                top = 2.dp,
                bottom = 18.dp,
            ),
            color = AlarmReminderColors.TextSecondary,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Normal),
        )
        SleepPrimaryButton(
            text = "确认删除",
            onClick = onConfirm,
            modifier = Modifier.fillMaxWidth(),
            containerColor = Color(0xFFE86A6A),
            contentColor = Color.White,
        )
    }
}

@Composable
private fun ReminderTypeBottomSheet(
    currentType: AlarmReminderType,
    onDismiss: () -> Unit,
    onSelect: (AlarmReminderType) -> Unit,
) {
    AppLightBottomSheet(
        onDismiss = onDismiss,
        height = 330.dp,
    ) {
        SheetTopBar(
            title = "提醒类型",
            onBack = LocalPlayerSheetDismissAction.current,
        )

        SheetOptionGroup {
            // One row per enum entry, in declaration order. Selecting a row hands back that type,
            // and the caller both applies it and closes the sheet.
            AlarmReminderType.entries.forEachIndexed { index, type ->
                SheetOptionRow(
                    title = type.title,
                    selected = type == currentType,
                    enabled = true,
                    onClick = { onSelect(type) },
                )
                // A divider goes only between rows, so nothing is drawn under the last type.
                if (index < AlarmReminderType.entries.lastIndex) SheetDivider()
            }
        }

        Spacer(modifier = Modifier.height(6.dp))
    }
}

@Composable
private fun RepeatBottomSheet(
    currentRepeat: Int,
    onDismiss: () -> Unit,
    onSelectPreset: (Int) -> Unit,
    onSelectCustom: () -> Unit,
) {
    // Preset masks follow the weekday bits in CustomRepeatBottomSheet. 127 = 1+2+…+64 covers all
    // seven days, 31 = 1+2+4+8+16 covers 一 to 五, and 96 = 32+64 covers 六 and 日.
    val presets = listOf(
        127 to "每天",
        31 to "周一至周五",
        96 to "周末",
    )
    // Any mask that is not exactly one of the three preset values counts as custom. For example, 3
    // (一 and 二) selects the custom row and shows its text as the subtitle.
    val isCustomSelected = currentRepeat !in presets.map { it.first }
    AppLightBottomSheet(
        onDismiss = onDismiss,
        height = 314.dp,
    ) {
        SheetTopBar(
            title = "重复",
            onBack = LocalPlayerSheetDismissAction.current,
        )

        SheetOptionGroup {
            presets.forEach { (mask, label) ->
                SheetOptionRow(
                    title = label,
                    selected = mask == currentRepeat,
                    enabled = true,
                    onClick = { onSelectPreset(mask) },
                )
                // A divider follows every preset, including the last one, because the custom row
                // always comes after them.
                SheetDivider()
            }
            SheetOptionRow(
                title = "自定义",
                selected = isCustomSelected,
                enabled = true,
                onClick = onSelectCustom,
                subtitle = if (isCustomSelected) currentRepeat.repeatText else null,
            )
        }

        Spacer(modifier = Modifier.height(6.dp))
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CustomRepeatBottomSheet(
    selectedMask: Int,
    onMaskChange: (Int) -> Unit,
    onDismiss: () -> Unit,
    onSaveClick: () -> Unit,
) {
    // Each weekday owns one bit, from 1 for 一 up to 64 for 日. The chip state and toggleWeekdayMask
    // both test against these bits.
    val days = listOf(
        WeekdayItem("一", 1),
        WeekdayItem("二", 2),
        WeekdayItem("三", 4),
        WeekdayItem("四", 8),
        WeekdayItem("五", 16),
        WeekdayItem("六", 32),
        WeekdayItem("日", 64),
    )

    AppLightBottomSheet(
        onDismiss = onDismiss,
        height = 274.dp,
    ) {
        SheetTopBar(
            title = "自定义重复",
            onBack = LocalPlayerSheetDismissAction.current,
        )

        Text(
            text = "选择需要重复提醒的日期",
            modifier = Modifier.padding(top = 0.dp, bottom = 16.dp),
            color = AlarmReminderColors.PickerText,
            style = MaterialTheme.typography.bodySmall,
        )

        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 18.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A chip is selected when its bit is set in the mask. A tap sends the toggled mask up
            // without keeping it locally, so the chip redraws only after the parent stores the new
            // value.
            days.forEach { item ->
                WeekdayChip(
                    label = item.label,
                    selected = selectedMask and item.bit != 0,
                    onClick = {
                        onMaskChange(toggleWeekdayMask(selectedMask, item.bit))
                    },
                )
            }
        }

        SheetPrimaryButton(
            label = "保存",
            onClick = onSaveClick,
        )
    }
}

// Flips one weekday bit; the last selected day cannot be cleared.
private fun toggleWeekdayMask(currentMask: Int, bit: Int): Int {
    // The input is clamped first, so a mask of 0 is treated as 1 before the toggle is applied.
    val current = currentMask.coerceIn(1, 127)
    return if (current and bit != 0) {
        // If the mask holds only this bit, clearing it would leave zero days, so the mask is
        // returned unchanged.
        if (current == bit) current else current and bit.inv()
    } else {
        (current or bit).coerceIn(1, 127)
    }
}

@Composable
private fun AppLightBottomSheet(
    onDismiss: () -> Unit,
    height: Dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The sheet is always visible while composed. Callers open and close it by composing it or
    // not, and onDismiss is how it asks them to stop. The container, header, content and track all
    // use the page colour, so the sheet reads as one flat surface.
    PlayerSheetScaffold(
        visible = true,
        onDismiss = onDismiss,
        modifier = Modifier,
        containerColor = AlarmReminderColors.Page,
        headerColor = AlarmReminderColors.Page,
        contentColor = AlarmReminderColors.Page,
        trackColor = AlarmReminderColors.Page,
        sheetMinHeight = height,
        scrimColor = AlarmReminderColors.Scrim,
        sheetRadius = 20.dp,
        topPadding = 12.dp,
        content = content,
    )
}

/**
 * Sheet header whose close control runs onBack. The title and close icon share the strong text
 * colour.
 */
@Composable
private fun SheetTopBar(
    title: String,
    onBack: () -> Unit,
) {
    SleepSheetHeader(
        title = title,
        onClose = onBack,
        titleColor = AlarmReminderColors.TextStrong,
        closeColor = AlarmReminderColors.TextStrong,
    )
}

/**
 * Clips a full-width group of option rows to the large corner radius over the page colour, so the
 * rows and dividers share one rounded outline.
 */
@Composable
private fun SheetOptionGroup(
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(LocalSleepRadii.current.lg))
            .background(AlarmReminderColors.Page),
        content = content,
    )
}

/**
 * Applies the picker colours to the shared option row. Selection is shown with the accent colour,
 * and a subtitle is rendered only when one is given.
 */
@Composable
private fun SheetOptionRow(
    title: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    subtitle: String? = null,
) {
    SleepSheetOptionRow(
        title = title,
        selected = selected,
        onClick = onClick,
        subtitle = subtitle,
        titleColor = AlarmReminderColors.PickerSelectedText,
        selectedColor = AlarmReminderColors.Accent,
        subtitleColor = AlarmReminderColors.PickerHint,
    )
}

/**
 * Hairline between option rows, drawn in the picker panel colour.
 */
@Composable
private fun SheetDivider() {
    HorizontalDivider(
        color = AlarmReminderColors.PickerPanel,
    )
}

/**
 * Full-width accent button. fillMaxWidth is appended to the caller's modifier, so callers cannot
 * narrow it.
 */
@Composable
private fun SheetPrimaryButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    SleepPrimaryButton(
        text = label,
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        containerColor = AlarmReminderColors.Accent,
        contentColor = AlarmReminderColors.OnPrimary,
    )
}

/**
 * 40dp circle for one weekday. Selected chips fill with the accent and use the on-primary text
 * colour, and unselected chips reverse this, with accent text on the page colour.
 */
@Composable
private fun WeekdayChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(if (selected) AlarmReminderColors.Accent else AlarmReminderColors.Page)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (selected) {
                AlarmReminderColors.OnPrimary
            } else {
                AlarmReminderColors.Accent
            },
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Label and mask bit for one weekday chip. The bits are single powers of two, so masks combine
 * with or/and.
 */
private data class WeekdayItem(
    val label: String,
    val bit: Int,
)

/**
 * Clock text split into the digits and the period label, so the card can style the two parts
 * differently.
 */
private data class DisplayClockTime(
    val time: String,
    val period: String,
)
