/*
 * Renders a 60dp audio bar in one of two modes, chosen by a flag. One mode picks a remaining time
 * on a non-linear 0..1 slider; the other seeks within the track on a linear millisecond slider.
 * Both modes end in SliderScaffold, which draws the track, the fill and the thumb bar, and turns
 * each press-drag-release gesture into start, value and end callbacks. Each mode keeps a local
 * drag value, so the thumb follows the finger instead of the incoming props until release.
 * Remaining mode maps durations through MixDurationSliderSpec and holds the released position
 * until the incoming value lands on the same stop. The helpers at the end clamp, snap, interpolate
 * and format mm:ss text.
 */
package com.jalvirix.rumian.feature.player.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max

/**
 * Milliseconds in one minute.
 */
private const val MINUTE_MS = 60_000L

/**
 * Only read by resolveEffectiveMixDuration, which multiplies it by 30 to get a fallback of
 * 1,800,000 ms when neither time is positive.
 */
private const val MIN_DURATION_MS = MINUTE_MS

private val SliderTrackHeight = 2.dp

/**
 * Half of this becomes the radius of the circle drawn at the thumb centre, so 24dp.
 */
private val SliderThumbTouchSize = 48.dp

private val SliderThumbBarWidth = 4.dp

private val SliderThumbBarHeight = 12.dp

private val ProgressThumbBarHeight = 10.dp

/**
 * Unlike the neighbouring sizes these are visible module-wide; nothing in this file reads them.
 */
internal val AnchorMarkerWidth = 4.dp

internal val AnchorMarkerHeight = 6.dp

/** 轨道左右两端的留白 */
internal val SliderEdgePadding = 4.dp

/** 右端吸附区，拖到末尾时保证能到 1.0f */
private val SliderRightSnapZone = 24.dp

/**
 * 音频进度条/剩余时间条
 *
 * 可以在“剩余倒计时模式”和“正向进度模式”之间切换。<br>
 * 其中：
 * - 剩余模式使用非线性滑块（编码映射 + 锚点标签）；
 * - 进度模式使用常规线性滑块（展示 当前时间 / 总时长）。
 *
 * @param remainingMode `true` 时进入剩余倒计时模式，`false` 时进入进度模式。
 * @param remainingMs 剩余倒计时（毫秒）；`Long.MAX_VALUE` 表示无限。
 * @param totalMs 当前媒体总时长（毫秒）。
 * @param progressMs 当前播放位置（毫秒），仅在进度模式参与展示与拖拽计算。
 * @param durationMs 进度模式总时长（毫秒）。
 * @param showLabels 是否绘制滑块上方的状态文字（刻度与数值）。
 * @param onDragStart 拖拽开始回调。
 * @param onDragEnd 拖拽结束回调。
 * @param onAdjustRemainingTime 剩余模式下拖拽提交后的目标剩余时长（毫秒）。
 * @param onSeekTo 进度模式下拖拽提交后的目标播放位置（毫秒）。
 * @param positionOverrideMs 进度模式下可选的拖拽上限位置（毫秒）；
 *  - 为 `null` 时不启用上限约束。
 * @param modifier 布局修饰符。
 * @sample
 * > ⚠️ 这里仅展示组件调用方式，真实的 `onAdjustRemainingTime / onSeekTo` 回调及数据获取不在此列。
 * ```
 * var remaining by remember { mutableLongStateOf(3 * 60_000L) }
 * var total by remember { mutableLongStateOf(45 * 60_000L) }
 * var pos by remember { mutableLongStateOf(0L) }
 * var showTime by remember { mutableStateOf(false) }
 * AudioProgressBar(
 *     remainingMode = true,
 *     remainingMs = remaining,
 *     totalMs = total,
 *     progressMs = pos,
 *     durationMs = total,
 *     showLabels = showTime,
 *     onDragStart = { showTime = true },
 *     onDragEnd = { showTime = false },
 *     onAdjustRemainingTime = { target -> remaining = target },
 *     onSeekTo = { target -> pos = target },
 * )
 * ```
 */
@Composable
fun AudioProgressBar(
    remainingMode: Boolean,
    remainingMs: Long,
    totalMs: Long,
    progressMs: Long,
    durationMs: Long,
    showLabels: Boolean,
    onDragStart: () -> Unit,
    onDragEnd: () -> Unit,
    onAdjustRemainingTime: (Long) -> Unit,
    onSeekTo: (Long) -> Unit,
    positionOverrideMs: Long? = null,
    modifier: Modifier = Modifier,
) {
    // The two modes share no state, and each sits in its own branch. Flipping remainingMode
    // therefore drops the other mode's remembered drag state, and the new mode starts fresh from
    // the props.
    if (remainingMode) {
        RemainingTimeMode(
            remainingMs = remainingMs,
            totalMs = totalMs,
            showLabels = showLabels,
            onDragStart = onDragStart,
            onDragEnd = onDragEnd,
            onAdjustRemainingTime = onAdjustRemainingTime,
            modifier = modifier,
        )
    } else {
        // positionOverrideMs reaches only this mode, where it caps how far a seek may go.
        ProgressMode(
            positionMs = progressMs,
            durationMs = durationMs,
            showTime = showLabels,
            onDragStart = onDragStart,
            onDragEnd = onDragEnd,
            onSeekTo = onSeekTo,
            positionOverrideMs = positionOverrideMs,
            modifier = modifier
        )
    }
}

/**
 * Runs the remaining-time slider. It shows the prop-derived position when idle, the finger
 * position while dragging, and the committed position after release until the parent echoes a
 * value that lands on the same slider stop.
 */
@Composable
private fun RemainingTimeMode(
    remainingMs: Long,
    totalMs: Long,
    showLabels: Boolean,
    onDragStart: () -> Unit,
    onDragEnd: () -> Unit,
    onAdjustRemainingTime: (Long) -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered without keys, so the spec is built once per composition lifetime and never
    // rebuilt on recomposition.
    val spec = remember { MixDurationSliderSpec.default() }

    // Infinite values stay Long.MAX_VALUE, and a non-positive remaining time falls back to the
    // total. For example, remaining 0 with total 2,700,000 gives 2,700,000.
    val effectiveDuration = resolveEffectiveMixDuration(remainingMs, totalMs)
    // The initial value is read only on first composition; later prop changes reach dragValue
    // through the LaunchedEffect below.
    var dragValue by remember { mutableFloatStateOf(spec.durationToSliderValue(effectiveDuration)) }
    var isDragging by remember { mutableStateOf(false) }
    // 松手提交后，在外部回传的新值与提交值一致之前，保持显示提交时的位置。
    var pendingCommittedDuration by remember { mutableLongStateOf(Long.MIN_VALUE) }

    // 仅在非拖拽态跟随 effectiveDuration 更新滑块位置
    LaunchedEffect(effectiveDuration) {
        // Long.MAX_VALUE is passed straight to the spec here, so the spec itself decides where
        // "infinite" sits on the 0..1 track.
        val sliderFromServer = spec.durationToSliderValue(effectiveDuration)
        // While the finger is down, incoming updates are ignored so the thumb does not jump away
        // from the pointer.
        if (isDragging) return@LaunchedEffect
        // Long.MIN_VALUE is the sentinel for "no commit awaiting confirmation".
        if (pendingCommittedDuration != Long.MIN_VALUE) {
            val pendingSlider = spec.durationToSliderValue(pendingCommittedDuration)
            // The check compares slider positions rather than milliseconds, within a tolerance of
            // 0.0001. Any incoming duration that maps to the committed stop therefore counts as
            // confirmed, even if it differs slightly in ms.
            if (isSameSliderStop(sliderFromServer, pendingSlider)) {
                dragValue = sliderFromServer
                pendingCommittedDuration = Long.MIN_VALUE
            }
            // 否则保留当前 dragValue（通常就是松手前位置），不要用旧值覆盖
        } else {
            // With nothing pending, the thumb simply follows the prop.
            dragValue = sliderFromServer
        }
    }

    // 非拖拽且没有待确认的提交时，直接使用 effectiveDuration 对应的位置
    val displayValue = if (isDragging || pendingCommittedDuration != Long.MIN_VALUE) {
        // This covers both dragging and the window after release, before the parent confirms the
        // commit.
        dragValue
    } else {
        // Computed directly instead of read from dragValue, so the idle thumb is correct on the
        // very frame the prop changes, before the effect runs.
        spec.durationToSliderValue(effectiveDuration)
    }
    // The value is round-tripped through the slider, so the preview text shows the duration at the
    // thumb rather than the raw remaining time.
    val displayDuration = spec.sliderValueToDuration(displayValue)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp)
    ) {
        // Anchors and the preview appear whenever labels are requested or a drag is in progress.
        NonLinearDurationSlider(
            value = displayValue,
            anchorPositions = spec.anchorPositions,
            anchorLabels = spec.anchorLabels,
            showAnchors = showLabels || isDragging,
            previewText = formatMMSS(displayDuration),
            onDragStart = {
                if (!isDragging) {
                    // A new gesture discards any unconfirmed commit; otherwise a stale pending
                    // value could keep overriding the prop after this drag ends.
                    pendingCommittedDuration = Long.MIN_VALUE
                    // The isDragging guard makes the outer onDragStart fire at most once per drag.
                    isDragging = true
                    onDragStart()
                }
            },
            onValueChange = { rawValue ->
                dragValue = snapMixSliderValue(rawValue, spec)
            },
            onDragEnd = {
                if (isDragging) {
                    // dragValue has already passed through snapMixSliderValue, so the committed
                    // duration is the snapped one.
                    val target = spec.sliderValueToDuration(dragValue)
                    // The pending value is recorded before onAdjustRemainingTime runs, so any new
                    // effectiveDuration that call produces is compared against this target instead
                    // of snapping the thumb back.
                    pendingCommittedDuration = target
                    isDragging = false
                    onAdjustRemainingTime(target)
                    onDragEnd()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
        )
    }
}

/**
 * Runs the linear seek slider in milliseconds. While dragging it shows the finger position and
 * keeps it at or below the seek cap; on release it sends one seek.
 */
@Composable
private fun ProgressMode(
    positionMs: Long,
    durationMs: Long,
    showTime: Boolean,
    onDragStart: () -> Unit,
    onDragEnd: () -> Unit,
    onSeekTo: (Long) -> Unit,
    positionOverrideMs: Long?,
    modifier: Modifier = Modifier
) {
    // 避免 durationMs=0 时出现 value range 退化
    val safeDuration = max(1L, durationMs)
    // The seek cap defaults to the duration and is clamped into range. For example, an override of
    // 90,000 with a duration of 60,000 gives 60,000, and a negative override gives 0.
    val seekUpperBoundMs = (positionOverrideMs ?: safeDuration).coerceIn(0L, safeDuration)
    // The position is clamped too, so a position past the end shows as a full bar rather than
    // overflowing.
    val safePosition = positionMs.coerceIn(0L, safeDuration)

    // This value is seeded once from the position; the effect below keeps it in step when idle.
    var dragValue by remember { mutableFloatStateOf(safePosition.toFloat()) }
    var isDragging by remember { mutableStateOf(false) }

    // 非拖拽态下，让 UI 跟随 positionMs 真正“走动”
    LaunchedEffect(safePosition, safeDuration) {
        // The value is not overwritten mid-drag, so playback progress cannot pull the thumb out
        // from under the finger.
        if (!isDragging) {
            dragValue = safePosition.toFloat()
        }
    }

    // When idle the prop is used directly, so the bar moves on the same frame the position
    // changes.
    val displayValue = if (isDragging) dragValue else safePosition.toFloat()
    // For example, 75,500 ms of 180,000 reads "01:15 / 03:00"; the fraction of a second is
    // truncated.
    val timeText = "${formatMMSS(displayValue.toLong())} / ${formatMMSS(safeDuration)}"

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp)
    ) {
        // The text is positioned above the box's top edge by the negative offset.
        if (showTime || isDragging) {
            Text(
                text = timeText,
                color = Color.White,
                fontSize = 16.sp,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = (-10).dp)
            )
        }

        // valueRange spans 0..safeDuration. The upper bound is at least 1, so the scaffold never
        // divides by a zero-length range.
        TrackSlider(
            value = displayValue,
            valueRange = 0f..safeDuration.toFloat(),
            onDragStart = {
                if (!isDragging) {
                    isDragging = true
                    onDragStart()
                }
            },
            onValueChange = { newValue ->
                dragValue = newValue.coerceAtMost(seekUpperBoundMs.toFloat())
            },
            onDragEnd = {
                if (isDragging) {
                    // toLong truncates the float, and the result is clamped again. The cap
                    // therefore holds even if dragValue was never updated within this drag.
                    val target = dragValue.toLong().coerceIn(0L, seekUpperBoundMs)
                    isDragging = false
                    // onSeekTo runs before onDragEnd, so the parent already has the target when it
                    // learns the drag ended.
                    onSeekTo(target)
                    onDragEnd()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
        )
    }
}

/**
 * 剩余倒计时模式使用的非线性滑块。
 *
 * 在 showAnchors 为 true 时绘制预览文字、锚点标签与刻度。
 */
@Composable
private fun NonLinearDurationSlider(
    value: Float,
    anchorPositions: List<Float>,
    anchorLabels: List<String>,
    showAnchors: Boolean,
    previewText: String,
    onDragStart: () -> Unit,
    onValueChange: (Float) -> Unit,
    onDragEnd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // BoxWithConstraints supplies maxWidth, so the anchor labels can use the same pixel geometry
    // as SliderScaffold.
    BoxWithConstraints(modifier = modifier) {
        val density = LocalDensity.current
        val totalWidthPx = with(density) { maxWidth.toPx() }

        val edgePaddingPx = with(density) { SliderEdgePadding.toPx() }
        // For example, a 300px width at density 2 has 8px of padding per side, leaving a 284px
        // track. The track is never narrower than 1px.
        val trackWidthPx = (totalWidthPx - edgePaddingPx * 2).coerceAtLeast(1f)

        val anchorLabelYOffset = 15.dp
        // Values outside 0..1 are clamped before they reach the scaffold.
        val clampedValue = value.coerceIn(0f, 1f)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
        ) {
            if (showAnchors) {
                Text(
                    text = previewText,
                    color = Color.White,
                    fontSize = 16.sp,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .offset(y = (-10).dp)
                )
            }

            if (showAnchors) {
                // Each label is centred over its anchor. With the numbers above, position 0.5
                // gives 8 + 0.5 × 284 = 150px, and the label then starts 10dp to the left of that
                // point.
                anchorPositions.forEachIndexed { index, position ->
                    val centerX = edgePaddingPx + position * trackWidthPx
                    val markerAligned = with(density) { centerX.toDp() - 10.dp }
                    // Only anchors 3 and 4 get a horizontal nudge, 8dp left and right
                    // respectively; all others sit at the computed point.
                    val labelOffsetX = when (index) {
                        3 -> (-8).dp
                        4 -> 8.dp
                        else -> 0.dp
                    }
                    val labelAlpha = 0.55f
                    // Anchor 4's label is drawn at 18sp, and every other label at 11sp.
                    val labelFontSize = if (index == 4) 18.sp else 11.sp
                    // getOrElse tolerates a label list shorter than the position list instead of
                    // throwing.
                    Text(
                        anchorLabels.getOrElse(index) { "" },
                        color = Color.White.copy(alpha = labelAlpha),
                        fontSize = labelFontSize,
                        modifier = Modifier.offset(x = markerAligned + labelOffsetX, y = anchorLabelYOffset),
                    )
                }
            }

            // The value range is 0..1, and right-edge snapping is on, so dragging into the last
            // 24dp reaches exactly 1.0.
            SliderScaffold(
                value = clampedValue,
                valueRange = 0f..1f,
                thumbBarHeight = SliderThumbBarHeight,
                onDragStart = onDragStart,
                onValueChange = onValueChange,
                onDragEnd = onDragEnd,
                enableRightEdgeSnapToEnd = true,
                extraTrackContent = {
                    NonLinearDurationSliderAnchors(
                        showAnchors = showAnchors,
                        anchorPositions = anchorPositions
                    )(this)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .align(Alignment.BottomCenter)
            )
        }
    }
}

/**
 * 进度模式使用的常规线性 Slider
 *
 */
@Composable
private fun TrackSlider(
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    onDragStart: () -> Unit,
    onValueChange: (Float) -> Unit,
    onDragEnd: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The value is clamped here as well as inside the scaffold, so the thumb stays at an end of
    // the range for out-of-range input.
    val clampedValue = value.coerceIn(valueRange.start, valueRange.endInclusive)

    // With snapping off, the whole width maps linearly, and the end is reached only at the right
    // edge of the track.
    SliderScaffold(
        value = clampedValue,
        valueRange = valueRange,
        thumbBarHeight = ProgressThumbBarHeight,
        onDragStart = onDragStart,
        onValueChange = onValueChange,
        onDragEnd = onDragEnd,
        enableRightEdgeSnapToEnd = false,
        modifier = modifier.height(40.dp)
    )
}

/**
 * 滑块底层骨架
 *
 */
@Composable
private fun SliderScaffold(
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    thumbBarHeight: Dp,
    onDragStart: () -> Unit,
    onValueChange: (Float) -> Unit,
    onDragEnd: () -> Unit,
    modifier: Modifier = Modifier,
    enableRightEdgeSnapToEnd: Boolean = false,
    extraTrackContent: @Composable (BoxWithConstraintsScope.() -> Unit) = {},
) {
    // The pointerInput coroutine restarts only when its keys change. These holders make it call
    // the newest lambdas instead of those captured when it started.
    val currentOnDragStart by rememberUpdatedState(onDragStart)
    val currentOnValueChange by rememberUpdatedState(onValueChange)
    val currentOnDragEnd by rememberUpdatedState(onDragEnd)
    BoxWithConstraints(modifier = modifier) {
        val density = LocalDensity.current

        val thumbBarWidthPx = with(density) { SliderThumbBarWidth.toPx() }
        val thumbBarHeightPx = with(density) { thumbBarHeight.toPx() }
        val thumbRadiusPx = with(density) { SliderThumbTouchSize.toPx() } / 2f
        val edgePaddingPx = with(density) { SliderEdgePadding.toPx() }
        val rightSnapZonePx = with(density) { SliderRightSnapZone.toPx() }
        val trackHeightPx = with(density) { SliderTrackHeight.toPx() }

        val totalWidthPx = with(density) { maxWidth.toPx() }
        val trackWidthPx = (totalWidthPx - edgePaddingPx * 2).coerceAtLeast(1f)

        // The floor of 0.0001 prevents division by zero when start equals end.
        val range = (valueRange.endInclusive - valueRange.start).coerceAtLeast(0.0001f)
        // For example, a value of 30,000 in 0..60,000 gives 0.5, which maps to 150px in a 284px
        // track with 8px padding.
        val progress = ((value - valueRange.start) / range).coerceIn(0f, 1f)
        val fillEndPx = edgePaddingPx + progress * trackWidthPx
        // The thumb sits exactly on the fill's end point.
        val thumbCenterPx = fillEndPx

        // The detector restarts when the range or the measured width changes, so valueAt never
        // maps pointer x against stale geometry.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(
                    valueRange.start,
                    valueRange.endInclusive,
                    totalWidthPx,
                    enableRightEdgeSnapToEnd
                ) {
                    // valueAt is defined locally so every event in the gesture maps x through the
                    // same snap and padding rules.
                    fun valueAt(dragX: Float): Float = resolveTargetValue(
                        enableRightEdgeSnapToEnd = enableRightEdgeSnapToEnd,
                        totalWidthPx = totalWidthPx,
                        rightSnapZonePx = rightSnapZonePx,
                        valueRange = valueRange,
                        edgePaddingPx = edgePaddingPx,
                        trackWidthPx = trackWidthPx,
                        dragX = dragX,
                        range = range
                    )
                    // 按下即开始拖拽，移动时持续更新数值，抬起时结束
                    awaitEachGesture {
                        // The down event is consumed, so parent scrollables or other detectors do
                        // not also react to it.
                        val down = awaitFirstDown()
                        down.consume()
                        // A tap with no movement still produces a start, one value and an end, so
                        // a tap alone seeks or commits.
                        currentOnDragStart()
                        currentOnValueChange(valueAt(down.position.x))
                        // drag reports every move of this pointer until it lifts or the drag is
                        // cancelled.
                        drag(down.id) { change ->
                            change.consume()
                            currentOnValueChange(valueAt(change.position.x))
                        }
                        // This runs once after the drag loop returns, whether the pointer lifted
                        // or the drag was cancelled.
                        currentOnDragEnd()
                    }
                }
        ) {
            // The faint full-length track is drawn first, so the white fill and thumb render over
            // it.
            Box(
                modifier = Modifier
                    .offset(x = edgePaddingPx.toDp(density), y = 0.dp)
                    .width(trackWidthPx.toDp(density))
                    .height(SliderTrackHeight)
                    .align(Alignment.CenterStart)
                    .background(
                        color = Color.White.copy(alpha = 0.2f),
                        shape = RoundedCornerShape(2.dp)
                    )
            )

            // The fill width is the distance from the left padding to fillEndPx, never negative.
            Box(
                modifier = Modifier
                    .offset(x = edgePaddingPx.toDp(density), y = 0.dp)
                    .width((fillEndPx - edgePaddingPx).coerceAtLeast(0f).toDp(density))
                    .height(SliderTrackHeight)
                    .align(Alignment.CenterStart)
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(2.dp)
                    )
            )

            // Extra content is drawn between the fill and the thumb, so the thumb stays on top of
            // the anchor marks.
            BoxWithConstraints(
                modifier = Modifier.fillMaxSize()
            ) {
                extraTrackContent()
            }

            Canvas(modifier = Modifier.fillMaxSize()) {
                // The thumb centre is kept within the padded track even if the progress math
                // overshoots.
                val centerPx = thumbCenterPx.coerceIn(edgePaddingPx, totalWidthPx - edgePaddingPx)
                val centerY = size.height / 2f

                // Left is clamped to 0..(width − bar width), so the bar never draws past the
                // canvas edges.
                drawRoundRect(
                    color = Color.White,
                    topLeft = Offset(
                        x = (centerPx - thumbBarWidthPx / 2f).coerceIn(
                            0f,
                            (size.width - thumbBarWidthPx).coerceAtLeast(0f)
                        ),
                        y = centerY - thumbBarHeightPx / 2f
                    ),
                    size = Size(thumbBarWidthPx, thumbBarHeightPx),
                    cornerRadius = CornerRadius(trackHeightPx, trackHeightPx)
                )

                drawCircle(
                    color = Color.Transparent,
                    radius = thumbRadiusPx,
                    center = Offset(centerPx, centerY)
                )
            }
        }
    }
}

/**
 * Pointer x maps linearly across the padded track, and points outside the track clamp to its ends.
 * For example, dragX 150, padding 8 and track 284 give 0.5, so the result is start + 0.5 × range.
 */
private fun positionToValue(
    dragX: Float,
    trackWidthPx: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    edgePaddingPx: Float,
    range: Float,
): Float {
    val normalized = ((dragX - edgePaddingPx) / trackWidthPx).coerceIn(0f, 1f)
    return valueRange.start + normalized * range
}

/**
 * Snapping covers the right 24dp of the whole width. At 300px and density 2 that is 48px, so dragX
 * ≥ 252 returns the end, where plain mapping would give (252 − 8) / 284 ≈ 0.86.
 */
private fun resolveTargetValue(
    enableRightEdgeSnapToEnd: Boolean,
    totalWidthPx: Float,
    rightSnapZonePx: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    edgePaddingPx: Float,
    trackWidthPx: Float,
    dragX: Float,
    range: Float,
): Float {
    val shouldSnapToEnd = enableRightEdgeSnapToEnd && dragX >= totalWidthPx - rightSnapZonePx
    return if (shouldSnapToEnd) {
        valueRange.endInclusive
    } else {
        positionToValue(
            dragX = dragX,
            trackWidthPx = trackWidthPx,
            valueRange = valueRange,
            edgePaddingPx = edgePaddingPx,
            range = range
        )
    }
}

/**
 * Any value at or beyond the fourth anchor jumps to the last anchor; values below it pass through
 * unchanged. The spec must have at least four anchor positions, or the index throws.
 */
private fun snapMixSliderValue(rawValue: Float, spec: MixDurationSliderSpec): Float {
    val clamped = rawValue.coerceIn(0f, 1f)
    val remain30 = spec.anchorPositions[3]
    return if (clamped >= remain30) spec.anchorPositions.last() else clamped
}

/**
 * Two slider values count as the same stop when they differ by less than 0.0001.
 */
private fun isSameSliderStop(a: Float, b: Float): Boolean {
    return kotlin.math.abs(a - b) < 0.0001f
}

/**
 * Anything at or above half of Long.MAX_VALUE prints as "∞". Minutes are not wrapped into hours,
 * so 3,725,000 ms becomes "62:05", and negative input prints "00:00".
 */
private fun formatMMSS(ms: Long): String {
    if (ms >= Long.MAX_VALUE / 2) return "∞"
    val totalSec = (ms / 1000).coerceAtLeast(0)
    val displayMin = totalSec / 60
    val displaySec = totalSec % 60
    return "%02d:%02d".format(displayMin, displaySec)
}

/**
 * This converts a pixel float to Dp with an explicit density, usable outside a Density scope.
 */
private fun Float.toDp(density: Density): Dp = with(density) { this@toDp.toDp() }

/**
 * The checks run in order: an infinite remaining time, then a positive remaining time, then an
 * infinite total, then a positive total, then the 1,800,000 ms fallback. Half of Long.MAX_VALUE is
 * treated as infinite, matching formatMMSS.
 */
private fun resolveEffectiveMixDuration(remainingTimeMs: Long, totalTimeMs: Long): Long {
    return when {
        remainingTimeMs >= Long.MAX_VALUE / 2 -> Long.MAX_VALUE
        remainingTimeMs > 0L -> remainingTimeMs
        totalTimeMs >= Long.MAX_VALUE / 2 -> Long.MAX_VALUE
        totalTimeMs > 0L -> totalTimeMs
        else -> MIN_DURATION_MS * 30
    }
}

/**
 * t is clamped to 0..1, so lerp(0, 10, 1.5) returns 10 instead of extrapolating.
 */
internal inline fun lerp(start: Float, end: Float, t: Float): Float {
    return start + (end - start) * t.coerceIn(0f, 1f)
}

/**
 * The difference is multiplied by a Float, so the arithmetic runs in Float before truncating to
 * Long.
 */
internal inline fun lerpLong(start: Long, end: Long, t: Float): Long {
    return (start + (end - start) * t.coerceIn(0f, 1f)).toLong()
}

/**
 * This maps a position within one segment to its duration. For example, positions 0.25..0.5, value
 * 0.375 and durations 60,000..120,000 give t = 0.5 and 90,000. A zero-width segment divides by 1
 * instead of 0.
 */
internal inline fun inverseLerp(posStart: Float, posEnd: Float, value: Float, durStart: Long, durEnd: Long): Long {
    val t = ((value - posStart) / (posEnd - posStart).takeIf { it != 0f }.let { it ?: 1f }).coerceIn(0f, 1f)
    return (durStart + (durEnd - durStart) * t).toLong()
}
