/*
 * Renders a square, tappable discover card: a cropped background image when one is available, up
 * to three circular icon glyphs stacked at the top left, the title at the bottom, an optional VIP
 * lock badge in the top right corner, and a dimmed loading overlay while activation is in
 * progress. Colors come from the sleep theme composition locals. The icon font is resolved once in
 * the card and handed to the private glyph helper for each circle.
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvirix.rumian.core.ui.components.LoadingIndicator
import com.jalvirix.rumian.core.ui.components.VipLockBadge
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.theme.decodeIconfontCode
import com.jalvirix.rumian.core.ui.theme.LocalIconFontFamily
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.LocalSleepVisuals
import com.jalvirix.rumian.feature.discover.DiscoverCard

@Composable
fun CombinationCard(
    card: DiscoverCard,
    modifier: Modifier = Modifier,
    iconFontFamily: FontFamily? = null,
    showVipLock: Boolean = false,
    isActivating: Boolean = false,
    onClick: () -> Unit,
) {
    val tokens = LocalSleepTokens.current
    val visuals = LocalSleepVisuals.current
    // Night mode uses surface1 and day mode uses surface2. This color shows wherever no image
    // covers the card.
    val containerColor = if (visuals.isNight) tokens.surface1 else tokens.surface2
    // An explicit font family takes precedence over the composition local. Either may be null, and
    // then every circle shows the music note fallback.
    val resolvedFamily = iconFontFamily ?: LocalIconFontFamily.current
    // Remembered so the same interaction source survives recomposition. Passing a null indication
    // means taps draw no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(14.dp))
            .background(containerColor)
            .clickable(interactionSource = interactionSource, indication = null, onClick = { onClick() }),
        contentAlignment = Alignment.TopStart,
    ) {
        // The image reference is preferred, with the URL still passed as its fallback. With no
        // reference, a non-blank URL alone is used. With neither, no image is drawn and the
        // container color shows through.
        val media = card.imageRef
        val mediaUrl = card.imageUrl
        when {
            media != null -> SecureAsyncImage(
                imageRef = media,
                contentDescription = card.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                fallbackUrl = mediaUrl,
            )
            !mediaUrl.isNullOrBlank() -> SecureAsyncImage(
                imageRef = null,
                contentDescription = card.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                fallbackUrl = mediaUrl,
            )
        }
        // Box children draw in declaration order. The badge therefore sits above the image, and
        // the activation overlay, drawn last, covers everything including the badge.
        if (showVipLock) {
            VipLockBadge(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
                size = 20.dp,
                iconSize = 12.dp,
            )
        }
        // SpaceBetween pins the icon column to the top and the title to the bottom, both inside
        // the 10 dp inset.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(10.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the first three codes are shown. For example, five codes yield three
                // circles, and an empty list yields none, leaving the title on its own.
                card.iconCodes.take(3).forEach { code ->
                    IconCircleLite(code = code, family = resolvedFamily)
                }
            }
            // The title is white in both day and night modes. Long titles are cut to a single line
            // ending in an ellipsis.
            Text(
                text = card.title,
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // While activating, a 32 percent black scrim fills the whole card, with a white loading
        // indicator centered on it.
        if (isActivating) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.32f)),
                contentAlignment = Alignment.Center,
            ) {
                LoadingIndicator(
                    color = Color.White,
                    dotSize = 8.dp,
                    spacing = 6.dp,
                )
            }
        }
    }
}

/**
 * Draws one 24 dp translucent black circle holding a single glyph.
 */
@Composable
private fun IconCircleLite(
    code: String,
    family: FontFamily?,
    modifier: Modifier = Modifier,
) {
    // Fall back to a music note when no icon font is available or the code doesn't decode
    val glyph = remember(code, family) {
        // The glyph is recomputed only when the code or the family changes. Decoding is skipped
        // entirely when the family is null.
        if (family != null) decodeIconfontCode(code).ifBlank { "♪" } else "♪"
    }
    Box(
        modifier = modifier
            .size(24.dp)
            .background(Color(0x66000000), shape = CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Setting the line height equal to the font size keeps the text line no taller than the 15
        // sp glyph, so it centers within the 24 dp circle.
        Text(
            text = glyph,
            color = Color.White,
            fontFamily = family,
            fontSize = 15.sp,
            lineHeight = 15.sp,
        )
    }
}
