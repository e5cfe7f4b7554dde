/*
 * Draws the player's title bar, with a one-line title and description on the left and action
 * buttons on the right. SoundPlayTitleBar passes its text to PlayerTitleBarLayout and supplies, as
 * trailing content, a row holding a favorite toggle and a more-actions button. The layout gives
 * the text column the width the buttons leave over. The useWhiteColor flag is passed through all
 * three functions so text, icons and the button background switch between light and dark together.
 * Clicks are only forwarded through callbacks, and the caller holds the favorite state.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons

@Composable
fun SoundPlayTitleBar(
    title: String,
    description: String,
    useWhiteColor: Boolean,
    isFavorited: Boolean,
    favoriteEnabled: Boolean = true,
    onFavoriteClick: () -> Unit,
    onMoreClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Computed once and shared by the favorite icon and the more button so both are tinted alike;
    // the dark value is the same as the layout's title color.
    val iconColor = if (useWhiteColor) Color.White else Color(0xFF101828)

    PlayerTitleBarLayout(
        title = title,
        description = description,
        useWhiteColor = useWhiteColor,
        modifier = modifier
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 44dp box is a larger touch target than the 28dp icon and has no ripple; when
            // favoriteEnabled is false the click is disabled and the icon is drawn at half
            // opacity.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .alpha(if (favoriteEnabled) 1f else 0.5f)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        enabled = favoriteEnabled,
                        onClick = onFavoriteClick
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The icon follows isFavorited alone, so it changes only after onFavoriteClick
                // leads the caller to pass a new isFavorited value.
                AppIcon(
                    resId = if (isFavorited) AppIcons.favorited else AppIcons.favorite,
                    contentDescription = "收藏",
                    size = 28.dp,
                    tint = iconColor
                )
            }

            PlayerMoreActionButton(
                useWhiteColor = useWhiteColor,
                iconColor = iconColor,
                onClick = onMoreClick
            )
        }
    }
}

@Composable
fun PlayerTitleBarLayout(
    title: String,
    description: String,
    useWhiteColor: Boolean,
    modifier: Modifier = Modifier,
    trailingContent: @Composable () -> Unit
) {
    val titleColor = if (useWhiteColor) Color.White else Color(0xFF101828)
    // On the light-content variant the description is 60% white so it reads as secondary to the
    // full-white title.
    val descriptionColor = if (useWhiteColor) Color.White.copy(alpha = 0.6f) else Color(0xFF667085)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text take only the width left after the trailing content is
        // measured, so a long title cannot push the buttons out of the row; the end padding keeps
        // a 14dp gap before them.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 14.dp)
        ) {
            // The title is held to one unwrapped line and scrolls repeatedly as a marquee when it
            // is wider than the column; Clip rather than Ellipsis means the scrolling text is not
            // cut off with dots.
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .basicMarquee(iterations = Int.MAX_VALUE),
                color = titleColor,
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.headlineLarge
            )

            Spacer(modifier = Modifier.height(3.dp))

            // Unlike the title, the description does not scroll and is cut with an ellipsis when
            // too long.
            Text(
                text = description,
                color = descriptionColor,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium
            )
        }

        // Placed in the row after the weighted column, so it sits at the right edge, centered
        // vertically.
        trailingContent()
    }
}

@Composable
private fun PlayerMoreActionButton(
    useWhiteColor: Boolean,
    iconColor: Color,
    onClick: () -> Unit
) {
    // Both branches use translucent white and differ only in alpha, giving a fainter pill on the
    // light-content variant.
    val backgroundColor = if (useWhiteColor) {
        Color.White.copy(alpha = 0.18f)
    } else {
        Color.White.copy(alpha = 0.55f)
    }

    Box(
        modifier = Modifier
            .size(44.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        // The small rounded pill is centered inside the 44dp clickable box, so taps anywhere in
        // the 44dp area trigger onClick.
        Box(
            modifier = Modifier
                .size(width = 15.dp, height = 25.dp)
                .background(
                    color = backgroundColor,
                    shape = RoundedCornerShape(5.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(
                resId = AppIcons.more,
                contentDescription = "更多",
                size = 30.dp,
                tint = iconColor
            )
        }
    }
}
