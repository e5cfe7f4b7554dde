/*
 * Draws a clickable discover card as a rounded square image area with an optional VIP badge, then
 * a single-line title and an optional single-line subtitle. The image comes from the card's
 * imageRef when present, otherwise from a non-blank imageUrl, and the square keeps a
 * theme-dependent background when neither is available. Colours come from the sleep tokens and
 * visuals composition locals, so the caller must provide them.
 */
package com.jalvirix.rumian.feature.discover.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.VipLockBadge
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.LocalSleepVisuals
import com.jalvirix.rumian.feature.discover.DiscoverCard

/**
 * The whole column is the tap target, so taps on the image, title or subtitle all call onClick.
 */
@Composable
fun MeditationCard(
    card: DiscoverCard,
    modifier: Modifier = Modifier,
    showVipLock: Boolean = false,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val v = LocalSleepVisuals.current
    // The background shows behind images that are loading or cropped, and it fills the square
    // alone when no image is drawn.
    val bg = if (v.isNight) tokens.surface1 else tokens.surface2
    // Remembered so that one interaction source is kept across recompositions; with indication set
    // to null, taps show no ripple or highlight.
    val press = remember { MutableInteractionSource() }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = press,
                indication = null,
                onClick = onClick,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Square 1:1 media.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(bg),
            contentAlignment = Alignment.TopStart,
        ) {
            val ref = card.imageRef
            // imageRef takes priority, and imageUrl is passed along only as the fallback.
            if (ref != null) {
                SecureAsyncImage(
                    imageRef = ref,
                    contentDescription = card.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    fallbackUrl = card.imageUrl,
                )
            } else {
                // In this branch the reference is null, so the URL is the only source. For
                // example, an imageUrl of "  " draws no image, and the square stays plain
                // background.
                val url = card.imageUrl
                if (!url.isNullOrBlank()) {
                    SecureAsyncImage(
                        imageRef = ref,
                        contentDescription = card.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        fallbackUrl = url,
                    )
                }
            }
            // Declared after the image, so the Box draws it on top, pinned 8 dp inside the top-end
            // corner.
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

        Spacer(Modifier.height(8.dp))
        Text(
            text = card.title,
            color = tokens.textStrong,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )

        // Trimmed and null-safe, so a null or whitespace-only subtitle drops both the text and its
        // 3 dp spacer, which keeps the card height tight.
        val s = card.subtitle?.trim().orEmpty()
        if (s.isNotBlank()) {
            Spacer(Modifier.height(3.dp))
            Text(
                text = s,
                color = tokens.textWeak,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
