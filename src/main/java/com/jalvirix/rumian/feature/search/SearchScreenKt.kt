package com.jalvirix.rumian.feature.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

// One search result row: a cover on the left, a badge and title with up to three tag chips on the right.
@Composable
internal fun SearchResultRow(
    ui: SearchResultUi,
    interactive: Boolean,
    edgeToEdge: Boolean,
    instantAppear: Boolean,
    hazePromoted: Boolean,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val spacing = LocalSleepSpacing.current
    val interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
    // Indication is null, so a tap shows no ripple. The remembered interaction source lasts across
    // recompositions.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = { onClick() },
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The display flags are passed only to the cover; the text column does not read them.
        SearchResultCover(ui, interactive, edgeToEdge, instantAppear, hazePromoted)
        androidx.compose.foundation.layout.Spacer(Modifier.width(spacing.xl))
        // Weight 1f gives this column all the width left after the cover and spacer. The fixed
        // height lets SpaceBetween push the tags to the bottom edge.
        Column(modifier = Modifier.weight(1f).height(70.dp), verticalArrangement = Arrangement.SpaceBetween) {
            // 高 70dp：书名在上、标签在下贴底。
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
                Text(
                    text = ui.badge,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.62f),
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight(550)),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                androidx.compose.foundation.layout.Spacer(Modifier.height(spacing.xs))
                Text(
                    text = ui.title,
                    color = tokens.textStrong,
                    style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight(500)),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // With no tags the FlowRow is left out, so the title block is the only child and stays
            // at the top.
            if (ui.tags.isNotEmpty()) {
                androidx.compose.foundation.layout.FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(spacing.sm),
                    verticalArrangement = Arrangement.spacedBy(spacing.sm),
                ) {
                    // Tags beyond the third are dropped. The chips can still wrap to a second line
                    // inside the fixed 70dp height.
                    ui.tags.take(3).forEach { SearchResultTagChip(it) }
                }
            }
        }
    }
}
