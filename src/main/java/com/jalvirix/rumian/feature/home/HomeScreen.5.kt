package com.jalvirix.rumian.feature.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlin.ranges.coerceIn

@Composable
private fun HeaderHero(
    modifier: Modifier,
    title: String,
    headline: String,
    buttonText: String,
    isNight: Boolean,
    phase: LunarPhase,
    onClick: () -> Unit,
    progress: Float,
    headerTopPadding: Dp,
    motionSpec: HomeMotionSpec
) {
    val haptic = LocalHapticFeedback.current
    val tokens = LocalSleepTokens.current
    val textStrong = tokens.textStrong
    val density = LocalDensity.current
    val motion = motionSpec

    // progress 在 0~1 之间，拆成文案与插画两段相位
    val textVanish = ramp(progress, motion.heroTextStart, motion.heroTextEnd)     // 文案淡出进度
    val illuVanish = ramp(progress, motion.heroIlluStart, motion.heroIlluEnd)     // 背景/插画淡出进度

    // The clamp keeps alpha inside 0..1 even if ramp returns a value outside that range.
    val textAlpha = (1f - textVanish).coerceIn(0f, 1f)
    // Negative Dp moves the text up; at textVanish 0.5 it sits 6.dp higher.
    val textTranslateY = lerp(0.dp, (-12).dp, textVanish) // 文案上浮淡出

    // Alpha falls by only 0.55 across the whole phase and the floor is 0.45, so the illustration
    // never fully disappears; at illuVanish 0.5 alpha is 0.725, at 1 it is 0.45.
    val illuAlpha = (1f - 0.55f * illuVanish).coerceIn(0.45f, 1f) // 最低保留 0.45 透明度
    // Scale moves from 1 toward 0.88 as illuVanish goes from 0 to 1, paired with the downward
    // shift below.
    val illuScale = lerpFloat(1f, 0.88f, illuVanish)
    val illuTranslateY = lerp(0.dp, 10.dp, illuVanish)

    // The padding goes on this Box, so the matchParentSize Canvas draws only inside it and the
    // padded area stays bare.
    Box(
        modifier = modifier
            .padding(top = headerTopPadding, bottom = HomeDimens.heroBottomPad)
    ) {
        // ---------- hero 装饰背景：夜间月晕 / 白天光晕 + 星芒 ----------
        Canvas(modifier = Modifier.matchParentSize()) {
            // Size is in pixels, so every fractional position below scales with the drawn area.
            val w = size.width
            val h = size.height

            if (isNight) {
                // 夜晚：月亮后方的雾状 glow
                val moonCenter = Offset(w * 0.78f, h * 0.40f)
                // Sized from the shorter side so the glow keeps its proportion in wide or tall
                // boxes; with w=400 and h=300, glowR is 66px and the outer halo reaches 184.8px.
                val glowR = minOf(w, h) * 0.22f
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            tokens.tintGlass.copy(alpha = 0.14f),
                            tokens.tintGlass.copy(alpha = 0.06f),
                            Color.Transparent
                        ),
                        center = moonCenter,
                        radius = glowR * 2.8f
                    ),
                    radius = glowR * 2.8f,
                    center = moonCenter
                )
                // The gradient centre is offset up and left of the circle centre, so the inner
                // highlight sits off-centre and the circle's edge cuts it unevenly.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            tokens.tintGlass.copy(alpha = 0.10f),
                            Color.Transparent
                        ),
                        center = Offset(moonCenter.x - glowR * 0.25f, moonCenter.y - glowR * 0.18f),
                        radius = glowR * 1.6f
                    ),
                    radius = glowR * 1.6f,
                    center = moonCenter
                )
            } else {
                // 白天：左上柔光 + 右侧暖色光晕
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            HomeVisualColors.light.copy(alpha = 0.55f),
                            HomeVisualColors.light.copy(alpha = 0.22f),
                            Color.Transparent
                        ),
                        center = Offset(w * 0.22f, h * 0.18f),
                        radius = minOf(w, h) * 0.55f
                    ),
                    radius = minOf(w, h) * 0.55f,
                    center = Offset(w * 0.22f, h * 0.18f)
                )
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            HomeVisualColors.dayWarmGlow.copy(alpha = 0.45f),
                            HomeVisualColors.dayWarmGlowSoft.copy(alpha = 0.16f),
                            Color.Transparent
                        ),
                        center = Offset(w * 0.80f, h * 0.30f),
                        radius = minOf(w, h) * 0.62f
                    ),
                    radius = minOf(w, h) * 0.62f,
                    center = Offset(w * 0.80f, h * 0.30f)
                )

                // 斜向柔光带
                drawRect(
                    brush = Brush.linearGradient(
                        listOf(
                            Color.Transparent,
                            HomeVisualColors.light.copy(alpha = 0.18f),
                            Color.Transparent
                        ),
                        start = Offset(w * 0.10f, h * 0.55f),
                        end = Offset(w * 0.90f, h * 0.20f)
                    ),
                    topLeft = Offset.Zero,
                    size = size
                )

                // 星芒点点（x/y 为像素坐标）
                fun dot(x: Float, y: Float, r: Float, a: Float) {
                    // x, y and r are raw pixels and do not follow screen density; r=3.5 gives a
                    // 7.7px visible radius.
                    drawCircle(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                Color.White.copy(alpha = a),
                                Color.Transparent
                            ),
                            center = Offset(x, y),
                            radius = r * 2.2f
                        ),
                        radius = r * 2.2f,
                        center = Offset(x, y)
                    )
                }
                // Dot alpha falls from 0.22 to 0.12 from left to right, so the sparkle fades
                // toward the sun side.
                dot(w * 0.16f, h * 0.34f, 3.5f, 0.22f)
                dot(w * 0.34f, h * 0.26f, 2.5f, 0.18f)
                dot(w * 0.52f, h * 0.18f, 3.0f, 0.15f)
                dot(w * 0.70f, h * 0.42f, 2.2f, 0.14f)
                dot(w * 0.86f, h * 0.20f, 2.8f, 0.12f)
            }
        }

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = HomeDimens.heroSidePad, vertical = HomeDimens.s8),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // 左侧文字
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .graphicsLayer {
                        // graphicsLayer applies alpha and offset during drawing, so the fade does
                        // not change the layout of the text column.
                        alpha = textAlpha
                        // translationY takes pixels, so the Dp offset is converted with the
                        // current density.
                        translationY = with(density) { textTranslateY.toPx() }
                    }
            ) {
                // fillMaxHeight is required here; without a bounded height the weight Spacer below
                // has no space to take and the button would not sit at the bottom.
                Column(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .fillMaxHeight()
                        .padding(top = HomeDimens.heroTextTopPad),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleSmall.copy(
                            color = textStrong,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        maxLines = 1
                    )

                    Spacer(Modifier.height(12.dp))

                    Text(
                        text = headline,
                        style = MaterialTheme.typography.headlineMedium.copy(
                            color = textStrong,
                            fontSize = 40.sp,
                            lineHeight = 44.sp,
                            fontWeight = FontWeight.Bold
                        ),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )

                    // 用 weight 把按钮推到底部
                    Spacer(Modifier.weight(1f))

                    // The button is enabled only at night; the haptic fires before the caller's
                    // onClick.
                    BeginPillButton(
                        text = buttonText,
                        enabled = isNight,
                        onClick = {
                            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                            onClick()
                        },
                        modifier = Modifier.padding(bottom = 2.dp)
                    )
                }

            }

            // 右侧插画：固定宽度
            Spacer(Modifier.width(HomeDimens.s12))
            // A fixed width keeps the illustration steady while the weight(1f) text Box takes
            // whatever width is left.
            Box(
                modifier = Modifier
                    .width(HomeDimens.heroRightIlluW)
                    .fillMaxHeight()
                    .graphicsLayer {
                        // Scale and translation apply around the layer centre, and layout size
                        // stays the same.
                        alpha = illuAlpha
                        scaleX = illuScale
                        scaleY = illuScale
                        translationY = with(density) { illuTranslateY.toPx() }
                    },
                contentAlignment = Alignment.Center
            ) {
                // Night shows the moon in the given phase; day shows the sun at the same height.
                if (isNight) {
                    MoonIllustration(
                        phase = phase,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(HomeDimens.heroIlluH)
                    )
                } else {
                    SunIllustration(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(HomeDimens.heroIlluH)
                    )
                }
            }
        }
    }
}
