/*
 * Grid card for one discover story. It draws a 3:4 rounded box filled with the story's colour,
 * puts the cover image over it when one exists, and lays a darkening gradient with the title and
 * one short secondary line along the bottom. A VIP lock badge can be added to the top-right
 * corner. Pressing the card calls onClick without any press indication.
 */
package com.jalvirix.rumian.feature.discover.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.VipLockBadge
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.LocalSleepVisuals
import com.jalvirix.rumian.core.ui.theme.parseHexColorOrNull
import com.jalvirix.rumian.feature.discover.DiscoverCard

/**
 * Story card of the discover grid: the cover on the story's own background colour, with the title
 * and the card tag or brief over its lower edge.
 */
@Composable
fun StoryCard(
    card: DiscoverCard,
    modifier: Modifier = Modifier,
    showVipLock: Boolean = false,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val v = LocalSleepVisuals.current
    // The story's background colour fills the cover while it loads or when there is none.
    val bg = remember(card.colorHex) { parseHexColorOrNull(card.colorHex) }
        ?: if (v.isNight) tokens.surface1 else tokens.surface2
    // Paired with indication = null below, so presses produce no visual feedback.
    val press = remember { MutableInteractionSource() }

    // A 3:4 cover with the title and the card tag (or brief) laid over its lower edge.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(0.75f)
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .clickable(
                interactionSource = press,
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.BottomStart,
    ) {
        // The image is skipped when there is neither a ref nor a non-blank URL, leaving only the
        // background colour.
        if (card.imageRef != null || !card.imageUrl.isNullOrBlank()) {
            SecureAsyncImage(
                imageRef = card.imageRef,
                contentDescription = card.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                fallbackUrl = card.imageUrl,
            )
        }
        // The gradient runs from transparent to 55% scrim behind the text, keeping the light text
        // readable over any cover.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, tokens.scrim.copy(alpha = 0.55f))))
                .padding(10.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = card.title,
                color = tokens.contentOnMedia,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A non-null tag always wins, even when it is blank. For example, a tag of "  " trims
            // to empty and hides the line rather than falling back to the subtitle. If both are
            // null, the result is empty and the line is hidden too.
            val s = (card.tag ?: card.subtitle)?.trim().orEmpty()
            if (s.isNotBlank()) {
                Spacer(Modifier.height(3.dp))
                Text(
                    text = s,
                    color = tokens.contentOnMedia.copy(alpha = 0.8f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // The badge is aligned to the top end, separately from the box's default bottom-start
        // alignment.
        if (showVipLock) {
            VipLockBadge(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
                size = 20.dp,
                iconSize = 12.dp,
            )
        }
    }
}
