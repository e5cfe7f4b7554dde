/*
 * Renders the player's "more" bottom sheet: a horizontally scrolling row of circular action
 * buttons above a rounded card of tappable list rows, both inside PlayerSheetScaffold, which owns
 * showing and dismissing. The sheet holds no state of its own. It reads playMode, timerText and
 * isTimerActive from the caller and forwards each tap to the matching callback, so any change has
 * to come back through new arguments. compactContentPreview trims both sections to the entries
 * outside its if blocks. Private helpers draw the generic button, the timer button that changes
 * its face while a timer runs, and the list row, and two PlayMode extensions supply the mode's
 * label and icon.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetDefaults
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetScaffold

/**
 * Colors come from the theme's sleep tokens rather than parameters. visible and onDismiss pass
 * straight to the scaffold, while every other callback is wired to exactly one button or row,
 * except onSleepRecordClick, which two rows share.
 */
@Composable
fun PlayerMoreBottomSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    playMode: PlayMode,
    onPlayModeClick: () -> Unit,
    onVolumeClick: () -> Unit,
    onTimerClick: () -> Unit,
    onMeditationBackgroundClick: () -> Unit,
    onShareClick: () -> Unit,
    onAddToPlaylistClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onMyPlaylistClick: () -> Unit,
    onSleepRecordClick: () -> Unit,
    timerText: String,
    isTimerActive: Boolean,
    compactContentPreview: Boolean = false,
) {
    // Read from the composition local, so the sheet recolors when the surrounding token provider
    // changes.
    val tokens = LocalSleepTokens.current

    // Container and track both use bg1, so the sheet background and its scaffold track share one
    // color.
    PlayerSheetScaffold(
        visible = visible,
        onDismiss = onDismiss,
        containerColor = tokens.bg1,
        trackColor = tokens.bg1,
    ) {
        // The scroll lets the row grow past the screen: the full set is six 72dp items plus five
        // 12dp gaps, which is 492dp. Compact mode shows two items and one gap, which is 156dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            // 加入播单
            MoreActionItem(
                icon = AppIcons.add,
                label = "加至播单",
                circleBg = tokens.surfaceElevated,
                iconTint = tokens.textStrong,
                textColor = tokens.textStrong,
                onClick = onAddToPlaylistClick,
                iconSize = 28.dp,
            )
            // Each hidden item carries its own leading spacer inside this block, so compact mode
            // still leaves exactly one 12dp gap between the first and last buttons.
            if (!compactContentPreview) {
                Spacer(Modifier.width(12.dp))
                // 音量调节
                MoreActionItem(
                    icon = AppIcons.slider,
                    label = "音量调节",
                    circleBg = tokens.surfaceElevated,
                    iconTint = tokens.textStrong,
                    textColor = tokens.textStrong,
                    onClick = onVolumeClick,
                    iconSize = 28.dp,
                )
                Spacer(Modifier.width(12.dp))
                // 定时关闭
                MoreTimerActionItem(
                    timerText = timerText,
                    isTimerActive = isTimerActive,
                    circleBg = tokens.surfaceElevated,
                    iconTint = tokens.textStrong,
                    textColor = tokens.textStrong,
                    onClick = onTimerClick,
                    iconSize = 28.dp,
                )
                Spacer(Modifier.width(12.dp))
                // 播放顺序
                MoreActionItem(
                    icon = playMode.iconRes(),
                    label = playMode.label(),
                    circleBg = tokens.surfaceElevated,
                    iconTint = tokens.textStrong,
                    textColor = tokens.textStrong,
                    onClick = onPlayModeClick,
                    iconSize = 24.dp,
                )
                Spacer(Modifier.width(12.dp))
                // 助眠底音
                MoreActionItem(
                    icon = AppIcons.whiteNoise,
                    label = "助眠底音",
                    circleBg = tokens.surfaceElevated,
                    iconTint = tokens.textStrong,
                    textColor = tokens.textStrong,
                    onClick = onMeditationBackgroundClick,
                    iconSize = 26.dp,
                )
            }
            // This spacer sits outside the compact block because share is always shown and needs a
            // gap after whichever button precedes it.
            Spacer(Modifier.width(12.dp))
            // 分享
            MoreActionItem(
                icon = AppIcons.share,
                label = "分享",
                circleBg = tokens.surfaceElevated,
                iconTint = tokens.textStrong,
                textColor = tokens.textStrong,
                onClick = onShareClick,
                iconSize = 26.dp,
            )
        }

        // Separates the button row from the list card by 24dp.
        Spacer(Modifier.height(24.dp))

        // ---- 列表项 ----
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(tokens.surfaceElevated, RoundedCornerShape(PlayerSheetDefaults.InnerCardRadius))
                .padding(vertical = 8.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // Compact mode drops both sleep rows, leaving only favorites and my playlists in the
            // card.
            if (!compactContentPreview) {
                MoreListItem(
                    icon = AppIcons.moon,
                    label = "记录睡眠",
                    arrowIcon = AppIcons.right,
                    titleColor = tokens.textStrong,
                    subColor = tokens.textWeak,
                    arrowTint = tokens.textHint,
                    onClick = onSleepRecordClick,
                    subtitle = "记录睡眠声音",
                )
                // Reuses onSleepRecordClick, so this row and the one above trigger the same caller
                // action. This row has no subtitle.
                MoreListItem(
                    icon = AppIcons.nap,
                    label = "小憩一下",
                    arrowIcon = AppIcons.right,
                    titleColor = tokens.textStrong,
                    subColor = tokens.textWeak,
                    arrowTint = tokens.textHint,
                    onClick = onSleepRecordClick,
                )
            }
            MoreListItem(
                icon = AppIcons.favorited,
                label = "我喜欢的",
                arrowIcon = AppIcons.right,
                titleColor = tokens.textStrong,
                subColor = tokens.textWeak,
                arrowTint = tokens.textHint,
                onClick = onFavoriteClick,
            )
            MoreListItem(
                icon = AppIcons.playlistFill,
                label = "我的播单",
                arrowIcon = AppIcons.right,
                titleColor = tokens.textStrong,
                subColor = tokens.textWeak,
                arrowTint = tokens.textHint,
                onClick = onMyPlaylistClick,
            )
        }
    }
}

// ========== 内部子组件 ==========

/**
 * 横向排列的操作项：圆形图标 + 下方文字标签。
 * iconSize 为圆内图标大小。
 */
@Composable
private fun MoreActionItem(
    icon: Int,
    label: String,
    circleBg: Color,
    iconTint: Color,
    textColor: Color,
    onClick: () -> Unit,
    iconSize: Dp = 30.dp,
) {
    // The interaction source is remembered across recompositions, and indication = null below
    // means taps give no ripple feedback.
    val interactionSource = remember { MutableInteractionSource() }
    // The fixed 72dp width keeps buttons evenly spaced whatever the label length. The label has no
    // maxLines, so a long label wraps inside that width instead of widening the column.
    Column(
        modifier = Modifier
            .width(72.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick() },
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        // A 55dp circle. The icon inside is centered at the caller's iconSize, which the sheet
        // sets between 24dp and 28dp per button.
        Box(
            modifier = Modifier
                .size(55.dp)
                .background(circleBg, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The visible label doubles as the icon's accessibility description.
            AppIcon(resId = icon, contentDescription = label, size = iconSize, tint = iconTint)
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Normal),
            color = textColor,
        )
    }
}

/**
 * Draws one full-width row with an icon, a title that takes the leftover width, an optional
 * subtitle and a trailing arrow. The whole padded row is the click target, with no ripple.
 */
@Composable
private fun MoreListItem(
    icon: Int,
    label: String,
    arrowIcon: Int,
    titleColor: Color,
    subColor: Color,
    arrowTint: Color,
    onClick: () -> Unit,
    subtitle: String? = null,
) {
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick() },
            )
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        AppIcon(icon, label, size = 20.dp, tint = titleColor)
        Spacer(Modifier.width(10.dp))
        Text(
            text = label,
            style = MaterialTheme.typography.titleSmall,
            color = titleColor,
            modifier = Modifier.weight(1f),
        )
        // Null and blank subtitles both skip the subtitle and its 12dp spacer. For example, "记录睡眠"
        // shows "记录睡眠声音" and then the arrow, while the other rows go straight from title to arrow.
        if (!subtitle.isNullOrBlank()) {
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = subColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(12.dp))
        }
        // The arrow's description is the label prefixed with "进入", so each arrow reads distinctly
        // to accessibility services.
        AppIcon(arrowIcon, "进入$label", size = 18.dp, tint = arrowTint)
    }
}

// ========== 定时关闭操作项 ==========

@Composable
private fun MoreTimerActionItem(
    timerText: String,
    isTimerActive: Boolean,
    circleBg: Color,
    iconTint: Color,
    textColor: Color,
    onClick: () -> Unit,
    iconSize: Dp = 28.dp,
) {
    // Uses the same 72dp column, 55dp circle and ripple-free click as MoreActionItem. Only the
    // circle's contents and the label depend on the timer state.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .width(72.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick() },
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Box(
            modifier = Modifier
                .size(55.dp)
                .background(circleBg, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The running face needs both an active flag and non-blank text. If the timer is
            // active but timerText is blank, the plain icon and the "定时关闭" label appear. The same
            // condition is repeated for the label below, and the two must stay in sync.
            if (isTimerActive && timerText.isNotBlank()) {
                // 图标 + 剩余时间，文字在图标正下方
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // The column is shifted 3dp down and the text 2dp up, which moves the
                    // icon-plus-text pair toward the circle's center.
                    Column(
                        modifier = Modifier.offset(y = 3.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        // 图标按 95% 尺寸显示，并裁剪顶部
                        val iconDpAdjusted = iconSize * 0.95f
                        // With the sheet's 28dp iconSize, the adjusted size is 28 × 0.95 = 26.6dp.
                        // The same product also sizes the AppIcon inside.
                        HalfIconTopCrop(iconSize = iconDpAdjusted) {
                            AppIcon(
                                resId = AppIcons.countdown,
                                contentDescription = "倒计时",
                                modifier = Modifier.size(iconSize * 0.95f),
                                tint = iconTint,
                            )
                        }
                        // The font size is fixed at 10sp rather than taken from the typography, so
                        // the remaining time fits under the icon within the 55dp circle.
                        Text(
                            text = timerText,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Medium,
                            color = iconTint,
                            modifier = Modifier.offset(y = (-2).dp),
                        )
                    }
                }
            } else {
                // 未开启定时：仅显示图标
                AppIcon(
                    resId = AppIcons.countdown,
                    contentDescription = "定时关闭",
                    size = iconSize,
                    tint = iconTint,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // The label says "定时中" while the running face is shown and "定时关闭" otherwise.
        Text(
            text = if (isTimerActive && timerText.isNotBlank()) "定时中" else "定时关闭",
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Normal),
            color = textColor,
        )
    }
}

// ========== 播放模式文本与图标映射 ==========

private fun PlayMode.label(): String = when (this) {
    // The when is used as an expression with no else branch, so every PlayMode value must be
    // listed here for this to compile.
    PlayMode.SEQUENTIAL -> "顺序播放"
    PlayMode.SINGLE_REPEAT -> "单曲循环"
    PlayMode.SHUFFLE -> "随机播放"
    PlayMode.LIST_REPEAT -> "列表循环"
}

private fun PlayMode.iconRes(): Int = when (this) {
    // Must cover the same PlayMode values as label(), so that each mode's icon matches its text on
    // the play-order button.
    PlayMode.SEQUENTIAL -> AppIcons.sequence
    PlayMode.SINGLE_REPEAT -> AppIcons.repeatOne
    PlayMode.SHUFFLE -> AppIcons.shuffle
    PlayMode.LIST_REPEAT -> AppIcons.listLoop
}
