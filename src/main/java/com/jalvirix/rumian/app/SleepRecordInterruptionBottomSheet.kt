/*
 * Shows a bottom sheet that asks what to do about an interrupted sleep recording, offering three
 * actions: handle it later, end and generate a report, or continue monitoring. The public
 * composable draws nothing unless show is true and ui is non-null. It keeps a local flag that the
 * middle action sets to open a confirmation dialog, and only that dialog's confirm button calls
 * onEndClick. The caller's loading flag disables every action and the dialog's dismissal, and
 * turns the third action into a spinner with different text. The private helpers draw the circular
 * icon, the short dividers and each clickable action cell.
 */
package com.jalvirix.rumian.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.SleepTextButton
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.player.sheet.PlayerSheetScaffold

@Composable
fun SleepRecordInterruptionBottomSheet(
    show: Boolean,
    ui: SleepRecordInterruptionPromptUi?,
    loading: Boolean,
    onDismiss: () -> Unit,
    onEndClick: () -> Unit,
    onContinueClick: () -> Unit
) {
    // Both checks return before the remember call, so hiding the sheet drops the confirmation
    // flag, and showing it again starts with the dialog closed.
    if (!show || ui == null) return

    val tokens = LocalSleepTokens.current
    // Keyed on sessionId, so a prompt for a different session starts with the dialog closed even
    // while the sheet stays shown.
    var showEndConfirm by remember(ui.sessionId) { mutableStateOf(false) }

    // The dialog is composed alongside the sheet rather than replacing it, so the sheet stays in
    // place underneath while the dialog is open.
    if (showEndConfirm) {
        // Outside taps and back presses are ignored while loading, so the dialog cannot vanish
        // mid-operation. The confirm handler clears the flag before calling onEndClick, so the
        // dialog closes whatever the caller then does with loading.
        AlertDialog(
            onDismissRequest = { if (!loading) showEndConfirm = false },
            title = {
                Text(
                    "结束本次睡眠？",
                    color = tokens.textStrong,
                    style = MaterialTheme.typography.titleLarge
                )
            },
            text = {
                Text(
                    "确定结束本次睡眠并生成报告吗？结束时间将按你当前确认的时间计算，中断期间无检测数据会显示为灰色。",
                    color = tokens.textWeak,
                    style = MaterialTheme.typography.bodyMedium
                )
            },
            confirmButton = {
                SleepTextButton(
                    onClick = {
                        showEndConfirm = false
                        onEndClick()
                    },
                    enabled = !loading
                ) {
                    Text("结束并生成报告", color = tokens.danger, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                SleepTextButton(
                    onClick = { showEndConfirm = false },
                    enabled = !loading
                ) {
                    Text("取消", color = tokens.textWeak, fontWeight = FontWeight.Medium)
                }
            },
            containerColor = tokens.surfaceElevated
        )
    }

    // visible is fixed to true because the early return already decides visibility. The scaffold's
    // own dismissal shares onDismiss with the first action.
    PlayerSheetScaffold(
        visible = true,
        onDismiss = onDismiss,
        containerColor = tokens.surfaceElevated,
        headerColor = tokens.surfaceElevated,
        sheetMinHeight = 324.dp,
        showDragHandle = false,
        horizontalPadding = 0.dp,
        topPadding = 0.dp,
        bottomPadding = 0.dp,
    ) {
        // The scaffold's bottom padding is zero, so navigationBarsPadding is what keeps the action
        // row clear of the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(top = 34.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            InterruptionIcon()

            Spacer(Modifier.height(20.dp))

            Text(
                text = ui.title,
                color = tokens.textStrong,
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(14.dp))

            Text(
                text = ui.message,
                modifier = Modifier.padding(horizontal = 34.dp),
                color = tokens.textWeak,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(30.dp))

            // A full-width 1dp line separating the message from the action row.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(tokens.divider)
            )

            // Each cell has weight 1f, so each takes a third of the width. The 64dp row height
            // matches the height each cell sets for itself.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                InterruptionActionText(
                    text = "稍后处理",
                    color = tokens.textWeak,
                    enabled = !loading,
                    modifier = Modifier.weight(1f),
                    onClick = onDismiss
                )
                VerticalDivider()
                // This cell does not end the session itself; it only opens the confirmation dialog
                // above.
                InterruptionActionText(
                    text = "结束并生成",
                    color = tokens.danger,
                    enabled = !loading,
                    modifier = Modifier.weight(1f),
                    onClick = { showEndConfirm = true }
                )
                VerticalDivider()
                // Only this cell receives loading, so the spinner appears here whichever action
                // started the work, while all three cells are disabled.
                InterruptionActionText(
                    text = if (loading) "处理中" else "继续监测",
                    color = tokens.success,
                    enabled = !loading,
                    loading = loading,
                    modifier = Modifier.weight(1f),
                    onClick = onContinueClick
                )
            }
        }
    }
}

/**
 * Draws a 72dp warning-coloured circle with a 36dp moon icon in the centre, leaving (72 − 36) / 2
 * = 18dp of margin on each side.
 */
@Composable
private fun InterruptionIcon() {
    val tokens = LocalSleepTokens.current
    Box(
        modifier = Modifier
            .size(72.dp)
            .clip(CircleShape)
            .background(tokens.warningContainer),
        contentAlignment = Alignment.Center
    ) {
        AppIcon(
            resId = AppIcons.moon,
            contentDescription = "记录睡眠中断",
            size = 36.dp,
            tint = tokens.warning
        )
    }
}

/**
 * The 28dp divider sits in the 64dp row, which centres it vertically, leaving (64 − 28) / 2 = 18dp
 * above and below.
 */
@Composable
private fun VerticalDivider() {
    val tokens = LocalSleepTokens.current
    Box(
        Modifier
            .width(1.dp)
            .height(28.dp)
            .background(tokens.divider)
    )
}

/**
 * A clickable cell with no ripple: indication is null, and a remembered MutableInteractionSource
 * is supplied, so taps show no visual feedback. When disabled, clicks are ignored and the text
 * fades.
 */
@Composable
private fun InterruptionActionText(
    text: String,
    color: Color,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    loading: Boolean = false,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .height(64.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = enabled,
                onClick = onClick
            ),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The spinner and its 7dp gap come before the text, and the Row's centre arrangement
        // centres the pair as one group.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(15.dp),
                strokeWidth = 2.dp,
                color = color
            )
            Spacer(Modifier.width(7.dp))
        }
        Text(
            text = text,
            color = color.copy(alpha = if (enabled) 1f else 0.55f),
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold),
            textAlign = TextAlign.Center
        )
    }
}
