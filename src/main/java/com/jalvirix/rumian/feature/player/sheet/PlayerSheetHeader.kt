/*
 * Draws a one-line header for a player sheet, with the title at the start and an optional tappable
 * subtitle at the far end, shown either bare or inside a rounded pill. The subtitle appears only
 * when it is non-blank and a click handler is given, and pillColor then picks the styled branch.
 */
package com.jalvirix.rumian.feature.player.sheet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens

/**
 * titleColor falls back to the textStrong token of the current LocalSleepTokens, and subtitleColor
 * falls back to whatever titleColor resolved to, so one override recolors both.
 */
@Composable
fun PlayerSheetHeader(
    title: String,
    titleColor: Color = LocalSleepTokens.current.textStrong,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    subtitleColor: Color = titleColor,
    pillColor: Color? = null,
    onSubtitleClick: (() -> Unit)? = null,
) {
    // SpaceBetween pins the subtitle to the end edge, and with no subtitle the title sits alone at
    // the start.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = titleColor,
            style = MaterialTheme.typography.titleMedium,
        )
        // The subtitle is only shown when it is clickable.
        if (subtitle?.isNotBlank() == true) {
            if (onSubtitleClick != null) {
                val subtitleModifier = if (pillColor != null) {
                    val interactionSource = remember {
                        MutableInteractionSource()
                    }
                    // Background comes before padding, so the pill color and the tap area both
                    // cover the 12 by 4 dp padding around the text.
                    Modifier
                        .background(pillColor, RoundedCornerShape(PlayerSheetDefaults.CapsuleRadius))
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = onSubtitleClick,
                        )
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                } else {
                    val interactionSource = remember {
                        MutableInteractionSource()
                    }
                    // Without a pill there is no padding, so only the text bounds respond to taps,
                    // and indication null suppresses the press ripple.
                    Modifier.clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onSubtitleClick,
                    )
                }
                Text(
                    text = subtitle,
                    modifier = subtitleModifier,
                    color = subtitleColor,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
