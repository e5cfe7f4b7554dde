package com.jalvirix.rumian.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing

// Soft shadow colours used by the VIP banner in the day visual.
private val DayShadowAmbient = ProfileVisualColors.shadowBase.copy(alpha = 0.04f)
private val DayShadowSpot = ProfileVisualColors.shadowBase.copy(alpha = 0.015f)

// VIP banner card: a gradient panel with a title, subtitle and action button.
// The night visual draws a border instead of a shadow.
@Composable
private fun VipBannerCard(
    title: String,
    subtitle: String,
    buttonText: String,
    onClick: () -> Unit,
    palette: ProfilePalette,
    useNightVisual: Boolean,
) {
    // The interaction source is remembered so it survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val sp = LocalSleepSpacing.current
    val radii = LocalSleepRadii.current
    Box(
        Modifier
            .fillMaxWidth()
            .height(84.dp)
            .then(
                if (useNightVisual) {
                    Modifier
                } else {
                    // The shadow comes before the clip so clipping does not cut it away. It uses
                    // the same rounded shape so its outline matches the card.
                    Modifier.shadow(
                        elevation = 6.dp,
                        shape = RoundedCornerShape(radii.xl),
                        ambientColor = DayShadowAmbient,
                        spotColor = DayShadowSpot,
                    )
                }
            )
            .clip(RoundedCornerShape(radii.xl))
            .background(
                Brush.linearGradient(
                    colors = listOf(palette.vipStart, palette.vipMid, palette.vipEnd),
                    start = Offset.Zero,
                    end = Offset(x = 1100f, y = 360f)
                )
            )
            .then(
                if (useNightVisual) {
                    // The border comes after the background so it draws on top of the gradient.
                    Modifier.border(
                        width = 1.dp,
                        color = palette.cardStroke,
                        shape = RoundedCornerShape(radii.xl),
                    )
                } else {
                    Modifier
                }
            )
            .padding(horizontal = sp.xl, vertical = sp.md)
    ) {
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Bottom
                ) {
                    Text(
                        text = title,
                        color = ProfileVisualColors.onDark,
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold)
                    )
                    Spacer(Modifier.width(sp.xs))
                    Text(
                        text = "plus",
                        color = ProfileVisualColors.onDark.copy(alpha = 0.9f),
                        style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Cursive)
                    )
                }
                Spacer(Modifier.height(sp.sm))
                Text(
                    text = subtitle,
                    color = ProfileVisualColors.onDark.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Normal)
                )
            }
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(radii.lg))
                    .background(palette.vipButtonBg)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onClick
                    )
                    .padding(horizontal = sp.md, vertical = sp.xs),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    buttonText,
                    color = palette.vipButtonFg,
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
                )
            }
        }
    }
}
