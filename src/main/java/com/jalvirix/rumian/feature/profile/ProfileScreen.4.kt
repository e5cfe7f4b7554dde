package com.jalvirix.rumian.feature.profile

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.matchParentSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.theme.LocalSleepRadii
import com.jalvirix.rumian.core.ui.theme.LocalSleepSpacing
import com.jalvirix.rumian.core.ui.theme.lerpColor

@Composable
private fun VipCapsuleButton(
    label: String,
    onClick: () -> Unit,
    palette: ProfilePalette
) {
    val interactionSource = remember { MutableInteractionSource() }
    val s = LocalSleepSpacing.current
    val shape = RoundedCornerShape(LocalSleepRadii.current.pill)
    val shineTransition = rememberInfiniteTransition(label = "vip_capsule_shine")
    // This is read only inside the Canvas draw block, so each frame redraws the Canvas rather than
    // recomposing the button.
    val shineOffset: State<Float> = shineTransition.animateFloat(
        initialValue = -0.9f,
        targetValue = 1.9f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // The sweep takes 850 ms, then the band holds at 1.9 until 2200 ms, so it rests
                // off the right edge for 1350 ms between passes. The restart back to -0.9 is not
                // seen.
                durationMillis = 2200
                -0.9f at 0
                1.9f at 850 using LinearEasing
                1.9f at 2200
            }
        ),
        label = "vip_capsule_shine_offset"
    )
    Box(
        modifier =
            Modifier
                .widthIn(min = 72.dp)
                .height(28.dp)
                .clip(shape)
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            palette.vipButtonBg,
                            lerpColor(palette.vipButtonBg, ProfileVisualColors.onDark, 0.22f),
                            palette.vipButtonBg
                        )
                    )
                )
                .border(
                    width = 0.6.dp,
                    color = ProfileVisualColors.onDark.copy(alpha = 0.36f),
                    shape = shape
                )
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onClick
                ),
        contentAlignment = Alignment.Center
    ) {
        // The label is drawn first, so the Canvas shine passes over the text as well as the fill.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = s.md),
            color = palette.vipButtonFg,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold)
        )
        // Diagonal highlight band sweeping across the capsule.
        Canvas(modifier = Modifier.matchParentSize()) {
            // The band reaches 0.42 of the width either side of its centre. At -0.9 it spans -1.32
            // to -0.48 widths, and at 1.9 it spans 1.48 to 2.32, so at both ends it lies wholly
            // outside the capsule.
            val bandWidth = size.width * 0.42f
            // On a 100 px capsule at offset 0.5, travel is 50. The gradient then runs from x 8 at
            // the bottom to x 92 at the top, which tilts the band.
            val travel = size.width * shineOffset.value
            drawRect(
                brush = Brush.linearGradient(
                    colors = listOf(
                        Color.Transparent,
                        ProfileVisualColors.onDark.copy(alpha = 0.52f),
                        Color.Transparent
                    ),
                    start = Offset(
                        x = travel - bandWidth,
                        y = size.height
                    ),
                    end = Offset(
                        x = travel + bandWidth,
                        y = 0f
                    )
                ),
                size = size
            )
        }
    }
}

/**
 * VipCapsuleButton reads only vipButtonBg and vipButtonFg from this set.
 */
private data class ProfilePalette(
    val heroGradientTop: Color,
    val heroGradientMid: Color,
    val heroGradientBottom: Color,
    val heroMountainFar: Color,
    val heroMountainMid: Color,
    val heroMountainNear: Color,
    val heroMountSilhouette: Color,
    val heroGlow: Color,
    val bannerText: Color,
    val topControlBg: Color,
    val topControlFg: Color,
    val avatarRing: Color,
    val avatarBg: Color,
    val monogram: Color,
    val nickname: Color,
    val userIdText: Color,
    val statsCardBg: Color,
    val statText: Color,
    val statDivider: Color,
    val vipCardBg: Color,
    val vipRedText: Color,
    val vipHeadline: Color,
    val vipBody: Color,
    val vipButtonBg: Color,
    val vipButtonFg: Color
)

private data class ShortcutFeature(
    val icon: ImageVector,
    val label: String,
    val route: String
)

private object ProbeMountainPalette {
    val bg = Color(0xFF0E1420)
    val far = Color(0xFF1D2739)
    val mid = Color(0xFF141C2B)
    val near = Color(0xFF0C121D)
    val border = Color(0xFF2E4A68)
    val accent = Color(0xFF7EA3CF)
    val accentSoft = Color(0xFFB8CFEB)
}

private object ProbeCloudPalette {
    val bg = Color(0xFF1C1A16)
    val purple = Color(0xFF2D2740)
    val orange = Color(0xFF3A2E24)
    val blue = Color(0xFF203244)
    val border = Color(0xFF4D4A42)
    val accent = Color(0xFFC3AA79)
    val accentSoft = Color(0xFFE4D3AE)
}

private object ProbeWildPalette {
    val bg = Color(0xFF121916)
    val green = Color(0xFF243426)
    val brown = Color(0xFF352A1E)
    val stone = Color(0xFF2E3536)
    val border = Color(0xFF46503B)
    val accent = Color(0xFF9EBB84)
    val accentSoft = Color(0xFFC9DDB4)
}

private object ProfileVisualColors {
    val onDark = Color(0xFFF5F7FA)
    val onDarkSoft = Color(0xFFD3DCE8)
    val warmAccent = Color(0xFFFFD7B4)
    val redAccent = Color(0xFFF39AAA)
}
