/*
 * Defines a stored column-scope body for a delete confirmation, warning that removing the sound
 * clip from the current sleep report cannot be undone.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal val deleteAudioClipConfirmContent: @Composable (ColumnScope.() -> Unit) =
    {
        Text(
            text = "删除后将从当前睡眠报告中移除该声音片段，且无法恢复。确认删除吗？",
            color = SleepReportColors.TextBody,
            fontSize = SleepReportTypeScale.BodyLarge,
            fontWeight = FontWeight.Normal,
            lineHeight = SleepReportTypeScale.MetricCompact,
        )
    }
