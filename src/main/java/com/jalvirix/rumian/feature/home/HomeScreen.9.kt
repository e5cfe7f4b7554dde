package com.jalvirix.rumian.feature.home

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import kotlin.math.min
import kotlin.random.Random

@Composable
private fun rememberHomePalette(isDark: Boolean): HomePalette {
    val tokens = LocalSleepTokens.current
    // miniCircleOverlay is the only target that depends on isDark. The others follow the tokens
    // alone.
    val target =
        HomePalette(
            panelBg = tokens.surface0,
            cardBg = tokens.surface1,
            cardStroke = tokens.strokeSubtle,
            title = tokens.textStrong,
            subTitle = tokens.textWeak,
            iconTint = tokens.textStrong.copy(alpha = 0.8f),
            miniTitle = tokens.textStrong,
            miniSubTitle = tokens.textWeak.copy(alpha = 0.9f),
            miniCircleOverlay = if (isDark) tokens.tintGlass.copy(alpha = 0.14f) else tokens.textStrong.copy(alpha = 0.06f),
        )

    // Each colour animates on its own, so a theme switch fades smoothly. The returned palette is
    // rebuilt every frame while an animation runs.
    val panelBg by animateColorAsState(target.panelBg, label = "panelBg")
    val cardBg by animateColorAsState(target.cardBg, label = "cardBg")
    val cardStroke by animateColorAsState(target.cardStroke, label = "cardStroke")
    val title by animateColorAsState(target.title, label = "title")
    val subTitle by animateColorAsState(target.subTitle, label = "subTitle")
    val iconTint by animateColorAsState(target.iconTint, label = "iconTint")
    val miniTitle by animateColorAsState(target.miniTitle, label = "miniTitle")
    val miniSubTitle by animateColorAsState(target.miniSubTitle, label = "miniSubTitle")
    val miniCircleOverlay by animateColorAsState(target.miniCircleOverlay, label = "miniCircleOverlay")

    return HomePalette(
        panelBg = panelBg,
        cardBg = cardBg,
        cardStroke = cardStroke,
        title = title,
        subTitle = subTitle,
        iconTint = iconTint,
        miniTitle = miniTitle,
        miniSubTitle = miniSubTitle,
        miniCircleOverlay = miniCircleOverlay,
    )
}

/**
 * When t is 0 the result is a, and when t is 1 it is b. For example, lerpFloat(2, 6, 0.25) is 3.
 */
private fun lerpFloat(a: Float, b: Float, t: Float): Float = a + (b - a) * t

@Composable
private fun SunIllustration(modifier: Modifier = Modifier) {
    /**
     * 设计目标：
     * 1) 装饰层：不参与交互/无障碍，不应改变页面其他层的“层级区分”。
     * 2) 尽量减少固定高度魔法数：用容器尺寸比例（比例中心点）适配多端。
     * 3) 保持“圆厚度 + 渐层 + 柔边 + 极淡颗粒”的质感（在 drawWithCache 内完成绘制，零额外 overlay）。
     */

    // A) 呼吸
    val infinite = rememberInfiniteTransition(label = "sun_ios_soft")

    // The breathing and float cycles run for 2200 ms and 2400 ms, so their peaks drift apart over
    // time rather than landing together. Scale moves between 0.98 and 1.06.
    val s by infinite.animateFloat(
        initialValue = 0.98f,
        targetValue = 1.06f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(2200, easing = EaseInOutSine),
                repeatMode = RepeatMode.Reverse
            ),
        label = "breathe"
    )

    // 极轻上浮（像“悬浮”，但不抢眼）
    val y by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 10f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(2400, easing = EaseInOutSine),
                repeatMode = RepeatMode.Reverse
            ),
        label = "floatY"
    )

    // B) 极淡颗粒（固定种子，每次组合结果一致）
    val noiseDots =
        remember {
            // The fixed seed and key-less remember give the same grain pattern on every
            // composition. The list is built only once.
            val rnd = Random(2024)
            List(90) {
                Grain(
                    x = rnd.nextFloat() * 2f - 1f, // [-1, 1)
                    y = rnd.nextFloat() * 2f - 1f, // [-1, 1)
                    size = 0.4f + rnd.nextFloat() * 0.9f, // [0.4, 1.3)
                    alpha = 0.02f + rnd.nextFloat() * 0.05f, // [0.02, 0.07)
                )
            }
        }

    Box(
        modifier =
            modifier
                // C) 动效：仅用缩放/轻微位移（不碰 offset/layout）
                .graphicsLayer {
                    // The value is negated, so the sun rises by up to 10 px. graphicsLayer changes
                    // only drawing, never layout or siblings.
                    translationY = -y
                    scaleX = s
                    scaleY = s
                    // These fractions match cx and cy below, so scaling grows and shrinks around
                    // the sun's centre. If either pair changes, the other must change with it.
                    transformOrigin = TransformOrigin(0.58f, 0.46f) // 右上区域微偏，避免“正中心”太呆
                }.drawWithCache { // 比例化：让太阳适配横竖屏/折叠屏/平板
                    val w = size.width
                    val h = size.height
                    val cx = w * 0.58f
                    val cy = h * 0.46f

                    // 圆半径：用宽高较小值，保证不管屏幕比例都好看
                    val r = min(w, h) * 0.19f
                    // 外发光半径：不超过圆心到任一边缘的距离
                    val glowR = minOf(r * 3.6f, cx, w - cx, cy, h - cy).coerceAtLeast(0f)

                    // E) “厚度感”渐层：外发光 + 亮面渐层 + 边缘细线
                    val glow =
                        Brush.radialGradient(
                            colors =
                                listOf(
                                    HomeVisualColors.moonLight.copy(alpha = 0.14f),
                                    HomeVisualColors.sunGlow.copy(alpha = 0.07f),
                                    Color.Transparent,
                                ),
                            center = Offset(cx, cy),
                            radius = glowR,
                        )

                    // 主体：非对称高光偏移（更像球体），避免“纯中心”呆板
                    val body =
                        Brush.radialGradient(
                            colors = listOf(HomeVisualColors.sunLight, HomeVisualColors.sunMid, HomeVisualColors.sunWarm),
                            center = Offset(cx - r * 0.30f, cy - r * 0.32f),
                            radius = r * 1.55f,
                        )

                    // 亮面覆盖：整个圆内侧更“透亮”
                    val topLight =
                        Brush.radialGradient(
                            colors =
                                listOf(
                                    HomeVisualColors.light.copy(alpha = 0.06f),
                                    HomeVisualColors.light.copy(alpha = 0.03f),
                                    Color.Transparent,
                                ),
                            center = Offset(cx, cy),
                            radius = r * 1.25f,
                        )

                    // F) 边缘细线（提升精致感，但不做硬边）
                    val rim =
                        Stroke(
                            width = r * 0.06f,
                        )

                    // Circles are painted in order: glow, body, inner light, rim, highlight, then
                    // grains. Each layer sits on top of the previous one. glowR is clamped to the
                    // nearest box edge. For example, at 400×800 the centre is (232, 368) and r is
                    // 76, so 273.6 is cut to w − cx = 168 and the glow is not clipped on the
                    // right.
                    onDrawBehind {
                        drawCircle(brush = glow, radius = glowR, center = Offset(cx, cy))
                        drawCircle(brush = body, radius = r, center = Offset(cx, cy))
                        drawCircle(brush = topLight, radius = r * 1.25f, center = Offset(cx, cy))
                        drawCircle(color = HomeVisualColors.light.copy(alpha = 0.10f), radius = r, center = Offset(cx, cy), style = rim)

                        // 顶部环境反射“高光点”：非常小，不影响层级
                        drawCircle(color = HomeVisualColors.light.copy(alpha = 0.16f), radius = r * 0.16f, center = Offset(cx - r * 0.30f, cy - r * 0.28f))

                        // G) 颗粒
                        noiseDots.forEach { g ->
                            // 只绘制落在圆形内部的点
                            if (g.x * g.x + g.y * g.y <= 1f) {
                                // Grain offsets in the unit disc are scaled to 0.95r and shifted
                                // 0.06r up and left. Grain radius stays in raw pixels and does not
                                // follow r. The disc test keeps about π/4 of the 90 grains,
                                // roughly 70.
                                drawCircle(
                                    color = HomeVisualColors.light.copy(alpha = g.alpha),
                                    radius = g.size,
                                    center = Offset(cx + g.x * r * 0.95f - r * 0.06f, cy + g.y * r * 0.95f - r * 0.06f),
                                )
                            }
                        }
                    }
                }
    )
}
