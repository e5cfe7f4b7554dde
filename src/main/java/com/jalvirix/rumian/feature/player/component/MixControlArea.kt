/*
 * Draws a three-slot white-noise mixing control: a faint equilateral triangle, an inner triangle
 * whose corners move outward as the matching tracks' volumes rise, a round button at each corner
 * and a small triangular button in the middle. MixControlArea maps the first three tracks to the
 * top, left and right slots. It scales each playing track's volume by 100, using 0 for stopped or
 * missing tracks, animates it, and passes the three values to RoundedVolumeTriangle, which places
 * each vertex on a ray from the triangle's centroid. Both triangle drawers round corners the same
 * way: they cut each corner back along its two edges and join the cut points with a quadratic
 * curve controlled by the corner. Clicks leave through onTrackClick with a slot's soundId or
 * through onCenterClick, and the only state kept here is the remembered animations and interaction
 * sources.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalIconFontFamily
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Length in milliseconds of the tween that moves each inner-triangle vertex; a change during a run
 * retargets from the current value.
 */
private const val ANIM_DURATION = 800

/**
 * Width in dp of the box that holds both triangles and the centre button.
 */
private const val TRIANGLE_SIZE = 200f

/**
 * Side in dp of each corner button's square touch area.
 */
private const val BUTTON_SIZE = 60f

/**
 * Height in dp of the triangle box: 200 × √3 / 2 ≈ 173.21, so a triangle drawn from top centre to
 * both bottom corners has three sides of 200.
 */
private const val BUTTON_DISTANCE = 173.21f

/**
 * sp size of label text drawn in the icon font family.
 */
private const val BUTTON_TEXT_SIZE = 26f

/**
 * 计算两点间距离
 */
private fun calculateDistance(p1: Offset, p2: Offset): Float {
    // Used by RoundedVolumeTriangle both to cap the corner cut and to scale edge vectors to unit
    // length.
    val dx = p2.x - p1.x
    val dy = p2.y - p1.y
    return sqrt(dx * dx + dy * dy)
}

private operator fun Offset.minus(other: Offset): Offset = Offset(x - other.x, y - other.y)

private operator fun Offset.plus(other: Offset): Offset = Offset(x + other.x, y + other.y)

private operator fun Offset.times(k: Float): Offset = Offset(x * k, y * k)

private operator fun Offset.div(k: Float): Offset = Offset(x / k, y / k)

private operator fun Offset.unaryMinus(): Offset = Offset(-x, -y)

/**
 * A zero-length vector, or one holding NaN, fails the len > 0f test and yields Zero instead of a
 * division result.
 */
private fun Offset.normalize(): Offset {
    val len = sqrt(x * x + y * y)
    return if (len > 0f) Offset(x / len, y / len) else Offset.Zero
}

/**
 * 图标按钮组件
 */
@Composable
private fun IconCircleButton(
    text: String? = null,
    iconRes: Int? = null,
    size: Dp,
    fontSize: TextUnit,
    modifier: Modifier,
    color: Color,
    fontFamily: FontFamily?,
    onClick: () -> Unit,
) {
    // Remembered so the same source survives recomposition; indication = null below means a press
    // shows no ripple or highlight.
    val source = remember { MutableInteractionSource() }

    Box(
        modifier = modifier
            .size(size)
            .clickable(interactionSource = source, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // An explicit icon wins, then text if it is non-blank and a font family exists; anything
        // else falls back to the white-noise icon, so the button never renders empty.
        if (iconRes != null) {
            AppIcon(
                resId = iconRes,
                contentDescription = "白噪音",
                modifier = Modifier.size(24.dp),
                tint = color
            )
        } else if (!text.isNullOrBlank() && fontFamily != null) {
            Text(
                text = text,
                color = color,
                fontSize = fontSize,
                fontFamily = fontFamily,
                style = TextStyle.Default.copy(letterSpacing = 0.sp),
            )
        } else {
            AppIcon(
                resId = AppIcons.whiteNoise,
                contentDescription = "白噪音",
                modifier = Modifier.size(24.dp),
                tint = color
            )
        }
    }

}

/**
 * Fills a triangle with its apex at the top centre of the canvas and its base along the bottom
 * edge, every corner rounded by cutting radius pixels back along both edges; in a box of width w
 * and height w × √3 / 2 all sides are equal.
 */
@Composable
private fun RoundedTriangleShape(
    modifier: Modifier,
    color: Color,
    radius: Float = 16f
) {
    Canvas(modifier = modifier) {
        val w = size.width
        val h = size.height

        val p1 = Offset(w / 2f, 0f)
        val p2 = Offset(0f, h)
        val p3 = Offset(w, h)

        val r = radius

        // Unit vectors from each corner toward its two neighbours: d1 and d2 leave the apex p1, d3
        // and d4 leave bottom-right p3, d5 and d6 leave bottom-left p2.
        val d1 = (p3 - p1).normalize()
        val d2 = (p2 - p1).normalize()
        val d3 = (p1 - p3).normalize()
        val d4 = (p2 - p3).normalize()
        val d5 = (p1 - p2).normalize()
        val d6 = (p3 - p2).normalize()

        // Example: in a 200 × 173.21 canvas each side is 200 long, d1 = (0.5, 0.866), and with r =
        // 16, p1_1 = (100, 0) + (8, 13.86) = (108, 13.86).
        val p1_1 = p1 + d1 * r
        val p1_2 = p1 + d2 * r

        val p2_1 = p3 + d3 * r
        val p2_2 = p3 + d4 * r

        val p3_1 = p2 + d5 * r
        val p3_2 = p2 + d6 * r

        val path = Path().apply {

            // Traced clockwise on screen: start on the left edge just below the apex, curve with
            // the apex as control point, then edge, curve, edge, curve and a last edge back; the
            // curves never reach the corners, which rounds them.
            moveTo(p1_2.x, p1_2.y)
            quadraticBezierTo(
                p1.x, p1.y,
                p1_1.x, p1_1.y
            )

            lineTo(p2_1.x, p2_1.y)
            quadraticBezierTo(
                p3.x, p3.y,
                p2_2.x, p2_2.y
            )

            lineTo(p3_2.x, p3_2.y)
            quadraticBezierTo(
                p2.x, p2.y,
                p3_1.x, p3_1.y
            )

            lineTo(p1_2.x, p1_2.y)

            close()
        }

        drawPath(
            path = path,
            color = color
        )
    }
}

/**
 * Draws the triangle that shows the three volumes, each expected on a 0–100 scale to match
 * MixControlArea's ×100 step; volume1 is the top vertex, volume2 the lower left, volume3 the lower
 * right.
 */
@Composable
private fun RoundedVolumeTriangle(
    modifier: Modifier,
    volume1: Float,
    volume2: Float,
    volume3: Float,
    color: Color,
    corner: Float = 12f
) {
    Canvas(modifier = modifier) {

        // In an equilateral triangle of height H each corner is 2H/3 from the centroid, so
        // maxHeight is the distance at which a vertex reaches the outer triangle's corner.
        val maxHeight = size.height * 2 / 3
         // 占比来控制起始高度
        val minHeight = 0.25f * maxHeight
        // Linear map from volume to distance from the centroid. Example with H = 173.21: maxHeight
        // = 115.47, minHeight = 28.87, and volume 50 gives 0.5 × 86.6 + 28.87 = 72.17.
        val h1 = volume1 / 100f * (maxHeight-minHeight) + minHeight
        val h2 = volume2 / 100f * (maxHeight-minHeight) + minHeight
        val h3 = volume3 / 100f * (maxHeight-minHeight) + minHeight

        val centerX = size.width / 2f
        // h/2 + h/6 = 2h/3, the centroid of the outer triangle, so at volume 100 all three
        // vertices land on its corners.
        val centerY = size.height / 2f + size.height/6

        // Screen y grows downward, so 270° points straight up, 150° down-left and 30° down-right.
        // Example: at 150°, cos = −0.866 and sin = 0.5, so in a 200-wide canvas a vertex at 115.47
        // lands at (0, 173.21), the bottom-left corner.
        val angle90 = Math.toRadians(270.0).toFloat()
        val angle210 = Math.toRadians(150.0).toFloat()
        val angle330 = Math.toRadians(30.0).toFloat()

        val v1 = Offset(
            centerX + h1 * cos(angle90),
            centerY + h1 * sin(angle90)
        )

        val v2 = Offset(
            centerX + h2 * cos(angle210),
            centerY + h2 * sin(angle210)
        )

        val v3 = Offset(
            centerX + h3 * cos(angle330),
            centerY + h3 * sin(angle330)
        )

        val d12 = calculateDistance(v1, v2)
        val d23 = calculateDistance(v2, v3)
        val d31 = calculateDistance(v3, v1)

        // Caps each corner cut at 20% of the shortest side, so the two cuts on one edge use at
        // most 40% of it and cannot cross when unequal volumes make the triangle thin.
        val maxCornerLen = min(
            d12,
            min(
                d23,
                d31
            )
        ) * 0.2f

        val actualCorner = min(corner, maxCornerLen)

        // 各边的单位方向向量
        val dir12 = ((v2 - v1) / d12).normalize()
        // On a zero-size canvas a side has length 0, the division gives NaN, and normalize returns
        // Zero, so the path collapses instead of holding NaN coordinates.
        val dir23 = ((v3 - v2) / d23).normalize()
        val dir31 = ((v1 - v3) / d31).normalize()
        val dir21 = -dir12
        val dir32 = -dir23
        val dir13 = -dir31

        // eN_1 and eN_2 sit actualCorner from vertex vN toward its two neighbours, in the same
        // pattern as the outer shape's cut points.
        val e1_1 = v1 + dir12 * actualCorner
        val e1_2 = v1 + dir13 * actualCorner
        val e2_1 = v2 + dir21 * actualCorner
        val e2_2 = v2 + dir23 * actualCorner
        val e3_1 = v3 + dir31 * actualCorner
        val e3_2 = v3 + dir32 * actualCorner

        val path = Path().apply {

            // Same clockwise trace as the outer shape: round v1 (top), then v2 (left), then v3
            // (right).
            moveTo(e1_2.x, e1_2.y)

            quadraticBezierTo(
                v1.x, v1.y,
                e1_1.x, e1_1.y
            )

            lineTo(e2_1.x, e2_1.y)

            quadraticBezierTo(
                v2.x, v2.y,
                e2_2.x, e2_2.y
            )

            lineTo(e3_2.x, e3_2.y)

            quadraticBezierTo(
                v3.x, v3.y,
                e3_1.x, e3_1.y
            )

            lineTo(e1_2.x, e1_2.y)

            close()
        }

        drawPath(
            path = path,
            color = color,
        )
    }
}

/**
 * Tracks and labels past the third are ignored; the drawing depends only on the inputs and the
 * three animated values.
 */
@Composable
fun MixControlArea(
    modifier: Modifier = Modifier,
    tracks: List<WhiteNoiseTrack>,
    labels: List<String> = emptyList(),
    onTrackClick: (Long) -> Unit,
    onCenterClick: () -> Unit,
    color: Color = Color.White.copy(alpha = 0.35f)
) {
    val fontFamily = LocalIconFontFamily.current

    // Slot order is index 0 top, 1 left, 2 right; a shorter list leaves the later slots null.
    val selectedTracks = tracks.take(3)

    val leftTrack = selectedTracks.getOrNull(1)
    val topTrack = selectedTracks.getOrNull(0)
    val rightTrack = selectedTracks.getOrNull(2)

    // A null track counts as not playing.
    val topPlaying = topTrack?.isPlaying == true
    val leftPlaying   = leftTrack?.isPlaying   == true
    val rightPlaying  = rightTrack?.isPlaying  == true

    // A stopped or missing track gives 0, which shrinks its vertex to minHeight rather than hiding
    // it; the ×100 matches RoundedVolumeTriangle's divide by 100.
    val topVolume = if (topPlaying) topTrack?.volume?.times(100f) ?: 0f else 0f
    val leftVolume   = if (leftPlaying) leftTrack?.volume?.times(100f) ?: 0f else 0f
    val rightVolume  = if (rightPlaying) rightTrack?.volume?.times(100f) ?: 0f else 0f

    // Each new target starts a tween from the current animated value, so play, stop and volume
    // changes glide instead of jumping; the label strings only name the animations for tooling.
    val animatedTopVolume by
    animateFloatAsState(
        targetValue = topVolume,
        animationSpec = tween(ANIM_DURATION, easing = FastOutSlowInEasing),
        label = "v1"
    )

    val animatedLeftVolume by
    animateFloatAsState(
        targetValue = leftVolume,
        animationSpec = tween(ANIM_DURATION, easing = FastOutSlowInEasing),
        label = "v2"
    )

    val animatedRightVolume by
    animateFloatAsState(
        targetValue = rightVolume,
        animationSpec = tween(ANIM_DURATION, easing = FastOutSlowInEasing),
        label = "v3"
    )
    // Blank labels become null so the button falls back to an icon.
    val topLabel   = labels.getOrNull(0)?.takeIf { it.isNotBlank() }
    val leftLabel  = labels.getOrNull(1)?.takeIf { it.isNotBlank() }
    val rightLabel = labels.getOrNull(2)?.takeIf { it.isNotBlank() }

    // An empty slot always shows the white-noise icon; a filled slot passes null so its label text
    // is tried first.
    val topIconRes = if (topTrack == null) AppIcons.whiteNoise else null
    val leftIconRes = if (leftTrack == null) AppIcons.whiteNoise else null
    val rightIconRes = if (rightTrack == null) AppIcons.whiteNoise else null

    // With a track but no usable label, text and icon are both null and IconCircleButton's last
    // branch draws the white-noise icon.
    val topButtonText = if (topTrack != null) topLabel else null
    val leftButtonText  = if (leftTrack != null) leftLabel else null
    val rightButtonText = if (rightTrack != null) rightLabel else null

    // Each offset nudges a button 13 dp from the edge or corner it is aligned to, toward the
    // triangle.
    val topButtonModifier = Modifier.offset(y = 13.dp)
    val leftButtonModifier  = Modifier.offset(x = 13.dp, y = (-13).dp)
    val rightButtonModifier = Modifier.offset(x = (-13).dp, y = (-13).dp)

    Box(
        modifier = modifier.fillMaxSize().padding(top = 20.dp),
        contentAlignment = Alignment.TopCenter
    ) {

        // The buttons align to this square's top centre and bottom corners, while the triangle box
        // is centred inside it.
        Box(
            modifier = Modifier.size(320.dp),
            contentAlignment = Alignment.TopStart
        ) {

            Box(
                modifier = Modifier.size(
                    TRIANGLE_SIZE.dp,
                    BUTTON_DISTANCE.dp
                ).align(Alignment.Center),
                contentAlignment = Alignment.TopStart
            ) {

                // Drawn first, so the faint full-size triangle lies under the volume triangle,
                // which shares the same box and coordinates.
                RoundedTriangleShape(
                    modifier = Modifier.matchParentSize(),
                    color = Color.White.copy(alpha = 0.2f),
                    radius = 16f
                )

                RoundedVolumeTriangle(
                    modifier = Modifier.matchParentSize(),
                    volume1 = animatedTopVolume,
                    volume2 = animatedLeftVolume,
                    volume3 = animatedRightVolume,
                    color = Color.White.copy(alpha = 0.3f),
                    corner = 12f
                )

                // 50 × 43.3 dp again keeps height = side × √3 / 2, giving a small equilateral
                // triangle; it is centred and then pushed 22 dp down, and since clickable follows
                // offset the touch area moves with it.
                Box(
                    modifier = Modifier.size(50.dp, 43.3.dp).align(Alignment.Center).offset(y = 22.dp).clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onCenterClick
                    ),
                    contentAlignment = Alignment.Center,
                ){
                    RoundedTriangleShape(
                        modifier = Modifier.matchParentSize(),
                        color = color,
                        radius = 8f
                    )

                    // The icon is shifted 4 dp down, into the wider lower part of the small
                    // triangle.
                    AppIcon(
                        resId = AppIcons.slider,
                        contentDescription = "调节",
                        modifier = Modifier.size(18.dp).offset(y = 4.dp),
                        tint = Color.White
                    )
                }
            }

            // Full white marks a present, playing track, and stopped or empty slots use 45% alpha;
            // tapping an empty slot does nothing because the soundId lookup is null-safe.
            IconCircleButton(
                text = topButtonText,
                iconRes = topIconRes,
                size = BUTTON_SIZE.dp,
                fontSize = BUTTON_TEXT_SIZE.sp,
                modifier = Modifier.align(Alignment.TopCenter).then(topButtonModifier),
                color = if (topTrack != null && topPlaying) Color.White else Color.White.copy(alpha = 0.45f),
                fontFamily = fontFamily,
                onClick = { topTrack?.soundId?.let { onTrackClick(it) }}
            )

            // The left slot holds tracks[1] and aligns to the square's bottom-left corner.
            IconCircleButton(
                text = leftButtonText,
                iconRes = leftIconRes,
                size = BUTTON_SIZE.dp,
                fontSize = BUTTON_TEXT_SIZE.sp,
                modifier = Modifier.align(Alignment.BottomStart).then(leftButtonModifier),
                color = if (leftTrack != null && leftPlaying ) Color.White else Color.White.copy(alpha = 0.45f),
                fontFamily = fontFamily,
                onClick = { leftTrack?.soundId?.let { onTrackClick(it) } }
            )

            // The right slot holds tracks[2]; its offset mirrors the left one horizontally.
            IconCircleButton(
                text = rightButtonText,
                iconRes = rightIconRes,
                size = BUTTON_SIZE.dp,
                fontSize = BUTTON_TEXT_SIZE.sp,
                modifier = Modifier.align(Alignment.BottomEnd).then(rightButtonModifier),
                color = if (rightTrack != null && rightPlaying) Color.White else Color.White.copy(alpha = 0.45f),
                fontFamily = fontFamily,
                onClick = { rightTrack?.soundId?.let { onTrackClick(it) } }
            )

        }

    }

}
