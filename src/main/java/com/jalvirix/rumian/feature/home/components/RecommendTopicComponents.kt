/*
 * Renders one home-screen recommendation section: a header with the section title and a "more"
 * arrow, an optional one-line subtitle, and a horizontally scrolling row of square-cover cards.
 * RecommendTopicSection works out one card width from the screen width and passes it, along with
 * the colours and the VIP flag, to each private RecommendTopicCard, so all cards in a section
 * share one width. Taps leave through two callbacks: onMoreClick for the header arrow and
 * onItemClick with the tapped item. The only state held is a remembered image reference per card.
 */
package com.jalvirix.rumian.feature.home.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.components.VipLockBadge
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.image.SecureAsyncImage
import com.jalvirix.rumian.core.ui.theme.LocalSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.feature.home.HomeRecommendItemUi
import com.jalvirix.rumian.feature.home.HomeRecommendSectionUi
import com.jalvirix.rumian.feature.home.toImageResourceRef

/**
 * Caller supplies all colours, so the section follows whatever theme surface it sits on; subtitle
 * defaults to null, which hides the subtitle line.
 */
@Composable
fun RecommendTopicSection(
    section: HomeRecommendSectionUi,
    currentUserCannotPlayVip: Boolean,
    titleColor: Color,
    subtitleColor: Color,
    cardSurfaceColor: Color,
    subtitle: String? = null,
    onMoreClick: () -> Unit,
    onItemClick: (HomeRecommendItemUi) -> Unit
) {
    val spacing = LocalSleepSpacing.current
    val sizes = LocalSleepIconSizes.current
    val pageHorizontalPadding = spacing.pageHorizontal
    val horizontalGap = spacing.lg
    // Width comes from the device configuration, not the measured parent, so it ignores any extra
    // padding around this section. Example with 16 dp page padding and a 12 dp gap on a 360 dp
    // screen: (360 − 32 − 12) / 2.06 ≈ 153.4 dp, inside the clamp; very narrow or wide screens pin
    // to 150 or 166 dp.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // Roughly two cards per screen width, clamped to 150..166 dp.
    val cardWidth = (
        (screenWidth - pageHorizontalPadding * 2 - horizontalGap) / 2.06f
    ).coerceIn(150.dp, 166.dp)

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = pageHorizontalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 lets the title take all width left after the fixed-size arrow box, so a
            // long title ellipsizes instead of pushing the arrow off screen.
            Text(
                text = section.sectionTitle,
                color = titleColor,
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.weight(1f),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // The tap target is the whole box at the prominent size, while the icon inside is
            // drawn at the smaller list size.
            Box(
                modifier = Modifier
                    .size(sizes.prominent)
                    .sleepNoRippleClickable(onClick = onMoreClick),
                contentAlignment = Alignment.Center
            ) {
                AppIcon(
                    resId = AppIcons.right,
                    contentDescription = "更多",
                    size = sizes.list,
                    tint = titleColor
                )
            }
        }

        // Null, empty and whitespace-only subtitles are all treated as absent.
        if (!subtitle.isNullOrBlank()) {
            Spacer(modifier = Modifier.height(spacing.xs))
            Text(
                text = subtitle,
                color = subtitleColor,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = pageHorizontalPadding),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // The gap before the cards is sm without a subtitle and md with one, so the row sits
        // further from a two-line header.
        Spacer(modifier = Modifier.height(if (subtitle.isNullOrBlank()) spacing.sm else spacing.md))

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = pageHorizontalPadding, end = pageHorizontalPadding),
            horizontalArrangement = Arrangement.spacedBy(horizontalGap)
        ) {
            // Keys must be unique within the LazyRow, so no two items may share all four of
            // section code, content type, content id and recommend id; the section code keeps keys
            // distinct from other sections' items.
            items(
                items = section.items,
                key = { item -> "${section.sectionCode}_${item.contentType}_${item.contentId}_${item.recommendId}" }
            ) { item ->
                RecommendTopicCard(
                    ui = item,
                    cardWidth = cardWidth,
                    currentUserCannotPlayVip = currentUserCannotPlayVip,
                    titleColor = titleColor,
                    subtitleColor = subtitleColor,
                    cardSurfaceColor = cardSurfaceColor,
                    onClick = { onItemClick(item) }
                )
            }
        }
    }
}

@Composable
private fun RecommendTopicCard(
    ui: HomeRecommendItemUi,
    cardWidth: Dp,
    currentUserCannotPlayVip: Boolean,
    titleColor: Color,
    subtitleColor: Color,
    cardSurfaceColor: Color,
    onClick: () -> Unit
) {
    val spacing = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    val sizes = LocalSleepIconSizes.current
    // The image reference is rebuilt only when the item changes by equality, not on every
    // recomposition.
    val resourceRef = remember(ui) { ui.toImageResourceRef() }

    Column(
        modifier = Modifier.width(cardWidth)
    ) {
        // Clipping before the background makes the surface colour and the cropped image follow the
        // rounded corners; only this square cover is clickable, not the title and subtitle beneath
        // it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(radii.md))
                .background(cardSurfaceColor)
                .sleepNoRippleClickable(onClick = onClick)
        ) {
            // The item's cover URL is passed as a fallback for when the resource reference does
            // not load.
            SecureAsyncImage(
                imageRef = resourceRef,
                contentDescription = ui.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                fallbackUrl = ui.cover
            )

            // The lock badge shows only when the item is VIP and the current user cannot play VIP
            // content; either flag false hides it.
            if (currentUserCannotPlayVip && ui.isVip) {
                    VipLockBadge(
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(spacing.sm),
                        size = sizes.list,
                        iconSize = sizes.tiny
                    )
            }
        }

        Spacer(modifier = Modifier.height(spacing.sm))

        Text(
            text = ui.title,
            color = titleColor,
            style = MaterialTheme.typography.titleSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )

        // A null subtitle becomes an empty string, so null and blank take the same path and the
        // card ends at the title with no trailing spacer.
        val subTitle = ui.subTitle.orEmpty()
        if (subTitle.isNotBlank()) {
            Spacer(modifier = Modifier.height(spacing.xs))
            Text(
                text = subTitle,
                color = subtitleColor,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
