/*
 * Shows a confirmation dialog saying a sleep recording was too short to produce a report, with the
 * recorded and required minute counts placed into the Chinese body text. The caller controls
 * visibility and both button callbacks, while SleepConfirmDialog provides the layout and buttons.
 */
package com.jalvirix.rumian.feature.sleep

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.jalvirix.rumian.core.ui.components.SleepConfirmDialog
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

@Composable
internal fun SleepReportTooShortDialog(
    visible: Boolean,
    recordDurationMinutes: Int,
    minRequiredMinutes: Int,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    // Keep the shown duration non-negative and the required minimum at least one minute.
    val safeRecordDurationMinutes = recordDurationMinutes.coerceAtLeast(0)
    // For example, inputs of -5 and 0 are shown as 0 and 1, so the message never shows a negative
    // duration or asks for zero minutes.
    val safeMinRequiredMinutes = minRequiredMinutes.coerceAtLeast(1)

    SleepConfirmDialog(
        visible = visible,
        title = "睡眠监测时间过短",
        onDismiss = onDismiss,
        onConfirm = onConfirm,
        confirmText = "返回首页",
        cancelText = "知道了",
        body = {
            Text(
                text = "本次睡眠监测仅持续 $safeRecordDurationMinutes 分钟，少于生成报告所需的 $safeMinRequiredMinutes 分钟，暂时无法生成睡眠报告。建议至少记录 $safeMinRequiredMinutes 分钟后再查看睡眠分析。",
                color = tokens.textWeak,
                style = MaterialTheme.typography.bodyMedium,
            )
        },
    )
}
