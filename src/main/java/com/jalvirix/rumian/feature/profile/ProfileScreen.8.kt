package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.localSleepComponentSizes
import com.jalvirix.rumian.core.ui.theme.localSleepIconSizes
import com.jalvirix.rumian.core.ui.theme.localSleepRadii
import com.jalvirix.rumian.core.ui.theme.localSleepSpacing

// One tappable row of the functional list: icon tile, title and a trailing arrow.
@Composable
private fun FunctionalRow(
    item: FunctionalItem,
    palette: ProfilePalette,
) {
    // Remembered so the same interaction source is kept across recompositions of this row.
    val interactionSource = remember { MutableInteractionSource() }
    val spacing = localSleepSpacing.current
    val radius = localSleepRadii.current
    val iconSizes = localSleepIconSizes.current
    val componentSizes = localSleepComponentSizes.current

    // The clickable comes before the padding, so the whole row, including the horizontal padding,
    // responds to taps. With no indication, pressing the row shows no ripple or other press
    // feedback.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(componentSizes.roomyRowHeight)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = item.onClick,
            )
            .padding(horizontal = spacing.lg),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(componentSizes.smallIconContainer)
                .clip(RoundedCornerShape(radius.sm))
                .background(palette.iconBg),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(icon = item.icon, contentDescription = item.title, size = iconSizes.small, tint = palette.iconTint)
        }

        Spacer(modifier = Modifier.width(spacing.md))

        Text(
            text = item.title,
            modifier = Modifier.weight(1f),
            color = palette.title,
            style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Normal),
        )

        // The arrow is decorative, so it has no content description and screen readers skip it.
        AppIcon(icon = AppIcons.right, contentDescription = null, size = iconSizes.compact, tint = palette.tertiaryText)
    }
}
