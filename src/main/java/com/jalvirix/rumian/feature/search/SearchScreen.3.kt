package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.localSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.localSleepSpacing

// Search history: recent queries shown as chips, with a button that clears them.
@Composable
private fun SearchHistorySection(
    histories: List<String>,
    onItemClick: (String) -> Unit,
    onClear: () -> Unit,
) {
    val spacing = localSleepSpacing.current
    val sizes = localSleepIconSizes.current
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = spacing.pageHorizontal, vertical = spacing.xl),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "搜索历史",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The weighted spacer takes all leftover width, so the clear button always sits at the
            // end of the row.
            Spacer(modifier = Modifier.weight(1f))
            // The tap area is the whole Box at compactTouchTarget, larger than the small icon
            // inside it. indication = null shows no ripple or highlight on press, and onClear runs
            // at once with no confirmation.
            Box(
                modifier =
                    Modifier
                        .size(spacing.compactTouchTarget)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onClear() },
                        ),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    imageVector = AppIcons.close,
                    contentDescription = "清空搜索历史",
                    size = sizes.small,
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
                )
            }
        }

        Spacer(modifier = Modifier.height(spacing.xl))

        // Chips wrap onto new lines when a row fills, with spacing.md between them both across and
        // down.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(spacing.md),
            verticalArrangement = Arrangement.spacedBy(spacing.md),
        ) {
            // An empty list still shows the header and clear button but no chips. Duplicate
            // strings each get their own chip, and a click passes back that chip's own text.
            histories.forEach { history ->
                SearchHistoryChip(
                    history,
                    onClick = { onItemClick(history) },
                )
            }
        }
    }
}
