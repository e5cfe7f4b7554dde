package com.jalvirix.rumian.feature.discover

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

// A VIP card is locked when the current user may not play VIP content.
private fun shouldShowVipLock(
    currentUserCannotPlayVip: Boolean,
    card: DiscoverCard,
): Boolean = currentUserCannotPlayVip && card.isVip

// Card with a title, an optional tag and subtitle, and a start label at the bottom.
@Composable
private fun IOSCard(
    title: String,
    subtitle: String?,
    tag: String?,
    palette: DiscoverPalette,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    // Passed with indication = null, so a tap runs onClick without a ripple or pressed-state
    // visual. Remembered so the same source is kept across recompositions.
    val interaction = remember { MutableInteractionSource() }

    // The height is fixed at 132dp, and every text below is limited to one line or is a short
    // label, so the cards line up at one size whatever their content.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(132.dp)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = { onClick() },
            ),
        shape = RoundedCornerShape(16.dp),
        color = palette.cardBg,
        border = BorderStroke(1.dp, palette.cardStroke),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
    ) {
        // SpaceBetween keeps the title block at the top and the start label at the bottom edge,
        // with any free height left between them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = title,
                        color = palette.title,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                    )
                    // A null or blank tag drops both the text and its 8dp spacer, so no gap trails
                    // the title.
                    if (!tag.isNullOrBlank()) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = tag,
                            color = tokens.primary.copy(alpha = 0.95f),
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                        )
                    }
                }

                // A null or blank subtitle is left out, so the title block is then one row tall.
                if (!subtitle.isNullOrBlank()) {
                    Text(
                        text = subtitle,
                        color = palette.subTitle.copy(alpha = 0.85f),
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }

            // This label has no click handler of its own; taps on it reach the card's clickable.
            Text(
                text = "开始",
                color = palette.subTitle.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Normal),
            )
        }
    }
}
