/*
 * Builds the home screen as one scrolling list of a hero header, a rounded panel holding the mini
 * shortcuts and topic recommendations, and a spacer for the navigation bar, with a top bar laid
 * over the list that fades in as the user scrolls. The hour and night flag from LocalSleepVisuals
 * choose a time period, which fixes the greeting, the headline copy, the action label and the mini
 * item that action starts. Scrolling drives two separate progress values: the header item's own
 * position fades and shrinks the hero, and the list's scroll offset reveals the top bar. Both
 * values pass through ramp windows taken from one shared HomeMotionSpec. User actions leave only
 * as HomeUiEvent values through onEvent, and the hero pill and the top bar action both send
 * OnStartForMini for the current period.
 */
package com.jalvirix.rumian.feature.home

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.runtime.mutableFloatStateOf
import androidx.activity.compose.ReportDrawnWhen
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.core.ui.theme.LocalSleepVisuals
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.unit.Dp
import com.jalvirix.rumian.core.ui.components.EmptyState
import com.jalvirix.rumian.core.ui.components.EmptyStateUi
import com.jalvirix.rumian.core.ui.components.RecommendSkeleton
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.feature.home.components.RecommendTopicSection
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.lerp
import com.jalvirix.rumian.core.ui.components.SleepTextButton
import com.jalvirix.rumian.core.ui.theme.lerpColor
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.Duration
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.delay
import kotlin.math.abs
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import androidx.compose.foundation.layout.size
import androidx.compose.ui.draw.clip
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.animation.animateColorAsState
import kotlin.math.min
import kotlin.random.Random

// Maps p from [start, end] onto [0, 1], clamped at both ends.
private fun ramp(p: Float, start: Float, end: Float): Float {
  // Floors the span so that an end at or below start never divides by zero; the ramp then acts as
  // a near step at start. For example, start = end = 0.5 gives 0 for p = 0.5 and 1 for p = 0.6.
  val range = (end - start).coerceAtLeast(0.000001f)
  // Example: p = 0.5 with start 0.2 and end 0.6 gives 0.3 / 0.4 = 0.75. Any p below start gives 0,
  // and any p past end gives 1.
  return ((p - start) / range).coerceIn(0f, 1f)
}

/**
 * Entry composable of the home feature. It reads theme tokens and visuals, works out the period,
 * copy, palette and insets, then stacks the list and the overlay top bar in one Box. It holds no
 * business state of its own: the loading flags, recommendation sections and VIP flag all come from
 * state, and every interaction is passed back through onEvent.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun HomeScreen(
  state: HomeUiState,
  onEvent: (HomeUiEvent) -> Unit
) {

  // Reports the screen as fully drawn once recommendations have loaded or an error is known, so a
  // failed load still ends the report rather than leaving it pending.
  ReportDrawnWhen {
    state.hasLoadedHomeRecommend ||
      state.recommendError != null
  }

  // Created once per composition and handed to both the hero and the overlay bar, so their fade
  // windows come from the same spec.
  val spec = remember { HomeMotionSpec() }

  val configuration = LocalConfiguration.current

  val screenHeightDp =
    configuration.screenHeightDp.dp

  // One third of the screen height, clamped to 230–320dp. Examples: an 800dp screen gives 264dp,
  // 600dp gives 198dp raised to 230dp, and 1000dp gives 330dp cut to 320dp.
  val headerBaseH =
    screenHeightDp * 0.33f

  val fixedHeaderBaseH = headerBaseH
    .coerceIn(230.dp, 320.dp)

  // How much taller the header is than the collapsed top bar (at least 1dp).
  val topDockExcess =
    (fixedHeaderBaseH - HomeDimens.topBarBaseH)
      .coerceAtLeast(1.dp)

  val horizontalPadding = 16.dp

  val visuals = LocalSleepVisuals.current
  val tokens = LocalSleepTokens.current

  // Hours 5–18 split into five daytime periods, and every other hour falls into Evening; see
  // calcTimePeriod.
  val period = calcTimePeriod(visuals.hour)

  // The night flag comes from the visuals and is not derived from period, so the moon or sun
  // choice can differ from the greeting's period.
  val night = visuals.isNight
  val phase = rememberLunarPhase()

  // The when covers every TimePeriod, so adding a period to the enum makes this fail to compile
  // until a greeting is added.
  val welcomePrefix = when (period) {
    TimePeriod.Sunrise -> "早安"
    TimePeriod.Morning -> "上午好"
    TimePeriod.Noon -> "午安"
    TimePeriod.Afternoon -> "下午好"
    TimePeriod.Sunset -> "傍晚好"
    TimePeriod.Evening -> "晚安"
  }

  // Keyed on period, so the copy object is rebuilt only when the period changes, not on every
  // scroll-driven recomposition.
  val copy = remember(period) { buildHomeCopy(period) }

  val bgBrush = Brush.verticalGradient(
    colors = listOf(
      tokens.bg0,
      tokens.bg1,
      tokens.bg2
    )
  )

  // Colours animate toward the current tokens, so a day/night switch cross-fades the panel and
  // text instead of jumping.
  val palette = rememberHomePalette(night)

  val listState = rememberLazyListState()

  val statusBarBackground = tokens.surface0

  // Recomputed only when either background colour changes; RememberSystemBarStyle then applies the
  // result to the system bars.
  val systemBarState = remember(
    tokens.bg0,
    statusBarBackground
  ) {
    SystemBarState.fromBackgrounds(
      tokens.bg0,
      statusBarBackground
    )
  }

  RememberSystemBarStyle(systemBarState)

  val density = LocalDensity.current

  // The status bar height in dp. The header item grows by this amount and HeaderHero pads its
  // content down by the same amount, so the hero content starts below the status bar.
  val headerTopPadding =
    with(density) {
      WindowInsets.statusBars
        .getTop(density)
        .toDp()
    }

  // The navigation bar height in dp, given to the footer spacer so the last content can scroll
  // clear of the bar.
  val bottomInsetPadding =
    with(density) {
      WindowInsets.navigationBars
        .getBottom(density)
        .toDp()
    }

  // The list and the top bar share this Box; the top bar is declared second, so it draws above the
  // list content.
  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(bgBrush)
      .semantics {
        // Lets UI automation find nodes such as "home_list" by their test tags, exposed as
        // resource ids.
        this.testTagsAsResourceId = true
      }
  ) {
    // Bottom content padding stays zero because HomeFooterItem supplies the navigation bar space
    // as a real list item.
    LazyColumn(
      modifier = Modifier
        .fillMaxSize()
        .testTag("home_list"),
      state = listState,
      contentPadding = PaddingValues(
        bottom = 0.dp
      )
    ) {

      // The header must stay item 0: rememberTopBarRevealProgress treats the scroll offset inside
      // item 0 as the reveal distance and treats any later first item as fully revealed.
      item {
        HomeHeaderItem(
          headerBaseH = fixedHeaderBaseH,
          welcomePrefix = welcomePrefix,
          copy = copy,
          night = night,
          phase = phase,
          onHomeEvent = onEvent,
          headerTopPadding = headerTopPadding,
          spec = spec
        )
      }

      item {
        HomeRecommendItem(
          horizontalPadding = horizontalPadding,

          palette = palette,

          night = night,

          onHomeEvent = onEvent,

          state = state
        )
      }

      item {
        HomeFooterItem(
          bottomInsetPadding = bottomInsetPadding
        )
      }
    }

    // Uses the same listState as the list. revealOffset is the header's excess over the bar
    // height, so the bar reaches full reveal once the header has scrolled by that excess; a 264dp
    // header over a bar of height B is fully revealed after 264dp − B of scroll.
    HomeOverlayTopBar(
      modifier = Modifier
        .align(Alignment.TopCenter),

      greeting = welcomePrefix,

      actionText = copy.mode,

      palette = palette,

      tinted = night,

      state = listState,

      revealOffset = topDockExcess,

      baseHeight = HomeDimens.topBarBaseH,

      spec = spec,

      onAction = {
        onStartForMini(
          onEvent = onEvent,
          copy = copy
        )
      }
    )
  }
}


// The hero at the top of the list. Its progress is how far the item has scrolled out of view
// (0 at rest, 1 once its whole height has gone), read from where the list places it.
@Composable
private fun HomeHeaderItem(
  headerBaseH: Dp,
  welcomePrefix: String,
  copy: HomeCopy,
  night: Boolean,
  phase: LunarPhase,
  onHomeEvent: (HomeUiEvent) -> Unit,
  headerTopPadding: Dp,
  spec: HomeMotionSpec
) {
  // Holds the scroll-out fraction in state. onGloballyPositioned writes it after layout, and
  // HeaderHero picks up the new value in a later recomposition.
  var progress by remember { mutableFloatStateOf(0f) }
  HeaderHero(
    modifier = Modifier
      .fillMaxWidth()
      .height(headerBaseH + headerTopPadding)
      .onGloballyPositioned { coordinates ->
        val height = coordinates.size.height.toFloat().coerceAtLeast(1f)
        // positionInParent().y turns negative as the item scrolls up. Example: a 400px item at y =
        // −100 gives 0.25. A positive y clamps to 0, and the height is floored at 1px so an
        // unmeasured item cannot divide by zero.
        progress = (-coordinates.positionInParent().y / height).coerceIn(0f, 1f)
      },
    title = welcomePrefix,
    headline = copy.greeting,
    buttonText = copy.mode,
    isNight = night,
    phase = phase,
    onClick = { onStartForMini(onEvent = onHomeEvent, copy = copy) },
    progress = progress,
    headerTopPadding = headerTopPadding,
    motionSpec = spec
  )
}

// The panel under the hero: the mini shortcuts, then the topic recommendations.
@Composable
private fun HomeRecommendItem(
  horizontalPadding: Dp,
  palette: HomePalette,
  night: Boolean,
  onHomeEvent: (HomeUiEvent) -> Unit,
  state: HomeUiState
) {
  // Column of the panel: its background is clipped to a 24dp rounded top edge, and top and bottom
  // padding from HomeDimens frame the two sections.
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .background(palette.panelBg, RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
      .padding(top = HomeDimens.panelTopPadding, bottom = HomeDimens.panelBottomPadding)
  ) {
    HomeMiniSections(
      palette = palette,
      isNight = night,
      onItemClick = { item -> onHomeEvent(HomeUiEvent.OnMiniSelected(item)) }
    )
    // The VIP flag is inverted here to tell the cards the user cannot play VIP content. For
    // "more", bizScene comes from the section's first item and becomes an empty string when the
    // section has no items.
    HomeTopicRecommendSections(
      sections = state.recommendSections,
      isLoading = state.isLoadingRecommend,
      errorMessage = state.recommendError,
      currentUserCannotPlayVip = !state.isVip,
      onSectionClick = { section ->
        onHomeEvent(
          HomeUiEvent.OnClickRecommendMore(
            bizScene = section.items.firstOrNull()?.bizScene.orEmpty(),
            sectionCode = section.sectionCode,
            sectionTitle = section.sectionTitle
          )
        )
      },
      onItemClick = { item -> onHomeEvent(HomeUiEvent.OnClickRecommendItem(item)) }
    )
  }
}

// Keeps the end of the list clear of the navigation bar.
@Composable
private fun HomeFooterItem(
  bottomInsetPadding: Dp
) {
  Spacer(Modifier.height(bottomInsetPadding))
}

/**
 * Shared by the hero pill and the top bar action; it sends the mini item chosen for the current
 * period by buildHomeCopy.
 */
private fun onStartForMini(
  onEvent: (HomeUiEvent) -> Unit,
  copy: HomeCopy
) {
  onEvent(
    HomeUiEvent.OnStartForMini(
      copy.miniItemId
    )
  )
}

/**
 * Turns the list's scroll position into a 0–1 reveal value for the overlay bar. While item 0 is
 * first, the value is its scrolled-out pixels divided by revealDistance in pixels; once any later
 * item is first, the value is 1.
 */
@Composable
private fun rememberTopBarRevealProgress(
    listState: LazyListState,
    revealDistance: Dp
): State<Float> {
    val density = LocalDensity.current
    val revealPx = remember(revealDistance, density) {
        // Floored at 1px so a zero or negative reveal distance cannot cause a division by zero.
        with(density) { revealDistance.toPx() }.coerceAtLeast(1f)
    }
    // Keyed on the list state and the pixel distance, so a new density or reveal distance rebuilds
    // the derived state.
    return remember(listState, revealPx) {
        // derivedStateOf means readers are recomposed only when the clamped result changes; for
        // example, further scrolling after the value reaches 1 causes no updates.
        derivedStateOf {
            // Example: with revealPx = 300, an offset of 150 in item 0 gives 0.5, and an offset of
            // 450 gives 1.5, which clamps to 1.
            val rawProgress = if (listState.firstVisibleItemIndex == 0) {
                listState.firstVisibleItemScrollOffset / revealPx
            } else {
                1f
            }
            rawProgress.coerceIn(0f, 1f)
        }
    }
}

private fun homeTopicSubtitle(sectionCode: String): String {
    return ""
}

/**
 * Chooses what the topic area shows. The branches are checked in order: skeleton, error, empty,
 * then the list. Because the first three require an empty section list, any sections already
 * loaded stay on screen while a reload runs or after a later error.
 */
@Composable
internal fun HomeTopicRecommendSections(
    sections: List<HomeRecommendSectionUi>,
    isLoading: Boolean,
    errorMessage: String?,
    currentUserCannotPlayVip: Boolean,
    onSectionClick: (HomeRecommendSectionUi) -> Unit,
    onItemClick: (HomeRecommendItemUi) -> Unit
) {
    val tokens = LocalSleepTokens.current
    when {
        // Shows a skeleton of two groups of three items only while loading with nothing yet to
        // show.
        isLoading && sections.isEmpty() -> {
            RecommendSkeleton(
                modifier = Modifier.padding(top = 4.dp, bottom = 24.dp),
                groups = 2,
                itemsPerGroup = 3,
                sidePadding = HomeDimens.pageH,
                withSubtitle = true
            )
        }

        // A blank or null message does not count as an error, so an empty, non-loading result with
        // a blank message falls through to the empty state.
        !errorMessage.isNullOrBlank() && sections.isEmpty() -> {
            HomeRecommendState(
                ui = errorMessage.toHomeRecommendErrorEmptyStateUi()
            )
        }

        // Reached when not loading, with no error text and no sections.
        sections.isEmpty() -> {
            HomeRecommendState(
                ui = EmptyStateUi(
                    iconRes = AppIcons.noData,
                    title = "暂无专题推荐",
                    desc = "暂时没有适合当前时间段的推荐内容"
                )
            )
        }

        else -> {
            // Sections stack in list order; onItemClick is passed on as is, while onMoreClick is
            // bound to each section.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                sections.forEachIndexed { index, section ->
                    RecommendTopicSection(
                        section = section,
                        currentUserCannotPlayVip = currentUserCannotPlayVip,
                        titleColor = tokens.textStrong,
                        subtitleColor = tokens.textWeak,
                        cardSurfaceColor = tokens.textStrong.copy(alpha = 0.08f),
                        subtitle = homeTopicSubtitle(section.sectionCode),
                        onMoreClick = { onSectionClick(section) },
                        onItemClick = onItemClick
                    )
                    // Gap between sections, none after the last one
                    if (index < sections.lastIndex) {
                        Spacer(Modifier.height(30.dp))
                    }
                }
            }
        }
    }
}

/**
 * Chooses between a maintenance state and a network state by matching substrings of the trimmed
 * message. Server, service or maintenance wording, or the digits 500, 502 or 503 anywhere in the
 * text, selects maintenance. Example: "HTTP 502 Bad Gateway" gives maintenance, while "timeout"
 * gives the network error; a longer number such as "15001" also matches because it contains "500".
 */
private fun String.toHomeRecommendErrorEmptyStateUi(): EmptyStateUi {
    val text = trim()
    return if (
        text.contains("服务器") ||
        text.contains("服务") ||
        text.contains("维护") ||
        text.contains("500") ||
        text.contains("502") ||
        text.contains("503")
    ) {
        EmptyStateUi(
            iconRes = AppIcons.serverMaintenance,
            title = "服务器维护中",
            desc = "当前服务暂不可用，请稍后再试"
        )
    } else {
        EmptyStateUi(
            iconRes = AppIcons.networkError,
            title = "网络异常",
            desc = "当前网络不可用，请检查网络后重试"
        )
    }
}

/**
 * Error and empty states both use a fixed 190dp block, so switching between them does not change
 * the panel's height; the title and description both use the weak text colour.
 */
@Composable
private fun HomeRecommendState(ui: EmptyStateUi) {
    val tokens = LocalSleepTokens.current
    EmptyState(
        state = ui,
        modifier = Modifier
            .fillMaxWidth()
            .height(190.dp),
        descColor = tokens.textWeak,
        titleColor = tokens.textWeak
    )
}

/**
 * Overlay bar drawn over the list and driven by the reveal value from
 * rememberTopBarRevealProgress. At rest its background alpha is 0 and its content is invisible. As
 * the list scrolls, the scrim fades in, the greeting and action fade in while sliding up into
 * place, and a shadow grows once the bar is mostly visible.
 */
@Composable
private fun HomeOverlayTopBar(
    modifier: Modifier = Modifier,
    greeting: String,
    actionText: String,
    palette: HomePalette,
    tinted: Boolean,
    state: LazyListState,
    revealOffset: Dp,
    baseHeight: Dp,
    spec: HomeMotionSpec,
    onAction: () -> Unit,
) {
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    val sleep = LocalSleepTokens.current
    val reveal by rememberTopBarRevealProgress(state, revealOffset)

    // Each ramp maps reveal through its own window from the spec, so the scrim and the content can
    // start and finish at different scroll points.
    val scrimProgress = ramp(reveal, spec.topScrimStart, spec.topScrimEnd)
    val contentProgress = ramp(reveal, spec.topContentStart, spec.topContentEnd)
    // The more advanced of the two phases sets the background alpha, so the bar is visible as soon
    // as either phase has begun.
    val visibleProgress = maxOf(scrimProgress, contentProgress)
    // The shadow follows its own window over the visible progress. Example: with visibleProgress
    // 0.9 and a window of 0.8 to 1.0, the result is 0.5, so the shadow is half of shadowMax.
    val backdropAlpha = ramp(visibleProgress, spec.shadowGateStart, spec.shadowGateEnd)
    val shadow = lerp(0.dp, spec.shadowMax, backdropAlpha)
    // The content starts HomeDimens.s8 below its rest position and rises to 0 as contentProgress
    // goes from 0 to 1.
    val contentLift = lerp(HomeDimens.s8, 0.dp, contentProgress)

    // At night the panel colour is pushed 6% toward the glass tint before alpha is applied; by day
    // the plain panel colour is used.
    val backgroundColor =
        if (tinted) lerpColor(palette.panelBg, sleep.tintGlass, 0.06f).copy(alpha = visibleProgress)
        else palette.panelBg.copy(alpha = visibleProgress)

    // A Surface with zero tonal elevation, so only backgroundColor and the animated shadow set its
    // look.
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = backgroundColor,
        tonalElevation = 0.dp,
        shadowElevation = shadow,
    ) {
        // statusBarsPadding puts the row below the status bar, while the Surface also covers the
        // status bar area with the same colour.
        Row(
            modifier = Modifier
                .statusBarsPadding()
                .height(baseHeight)
                .padding(horizontal = HomeDimens.topBarHPad, vertical = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = greeting,
                color = palette.title,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.graphicsLayer {
                    // The greeting and the action button share the same alpha and lift, so they
                    // always move together.
                    alpha = contentProgress
                    translationY = with(density) { contentLift.toPx() }
                },
            )
            // The weighted spacer pushes the action button to the far end of the row.
            Spacer(Modifier.weight(1f))
            // The haptic tick fires before onAction, matching the hero pill and the mini items.
            SleepTextButton(
                onClick = {
                    haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    onAction()
                },
                modifier = Modifier.graphicsLayer {
                    alpha = contentProgress
                    translationY = with(density) { contentLift.toPx() }
                },
            ) {
                Text(
                    actionText,
                    color = palette.title,
                )
            }
        }
    }
}

/**
 * Maps each period to its headline, action label and mini item. Sunrise, Morning and Afternoon all
 * start breathwork, Noon starts a nap, Sunset starts the bedtime ritual and Evening starts sleep.
 */
private fun buildHomeCopy(period: TimePeriod): HomeCopy {
    return when (period) {
        TimePeriod.Sunrise ->
            HomeCopy(
                greeting = "缓缓醒来",
                mode = "呼吸练习",
                miniItemId = MiniItem.Breathwork,
            )

        TimePeriod.Morning ->
            HomeCopy(
                greeting = "慢慢来",
                mode = "呼吸练习",
                miniItemId = MiniItem.Breathwork,
            )

        TimePeriod.Noon ->
            HomeCopy(
                greeting = "小憩片刻",
                mode = "开始小憩",
                miniItemId = MiniItem.Nap,
            )

        TimePeriod.Afternoon ->
            HomeCopy(
                greeting = "轻松一下",
                mode = "呼吸练习",
                miniItemId = MiniItem.Breathwork,
            )

        TimePeriod.Sunset ->
            HomeCopy(
                greeting = "放下疲惫",
                mode = "睡前仪式",
                miniItemId = MiniItem.BedtimeRitual,
            )

        TimePeriod.Evening ->
            HomeCopy(
                greeting = "安心入睡",
                mode = "开始助眠",
                miniItemId = MiniItem.Sleep,
            )
    }
}

/**
 * Hour ranges are inclusive. Example: 13 gives Noon and 17 gives Sunset, while 19 through 23 and 0
 * through 4 fall through to Evening, as does any value outside 0–23.
 */
private fun calcTimePeriod(hour: Int): TimePeriod {
    return when (hour) {
        in 5..6 -> TimePeriod.Sunrise
        in 7..10 -> TimePeriod.Morning
        in 11..13 -> TimePeriod.Noon
        in 14..16 -> TimePeriod.Afternoon
        in 17..18 -> TimePeriod.Sunset
        else -> TimePeriod.Evening
    }
}

/**
 * Computes the phase for today, then loops in a coroutine tied to this composable: it sleeps until
 * the next local midnight and recomputes. The loop is cancelled when the composable leaves the
 * composition.
 */
@Composable
private fun rememberLunarPhase(): LunarPhase {
    var phase by remember { mutableStateOf(calcLunarPhase(LocalDate.now())) }
    LaunchedEffect(Unit) {
        // Recompute the phase just after each local midnight (waiting at least one minute).
        while (true) {
            val now = ZonedDateTime.now()
            val nextMidnight = now.toLocalDate().plusDays(1).atStartOfDay(now.zone)
            // Example: at 23:59:30, only 30 seconds remain, so the wait is raised to 60 seconds
            // and the recompute runs at 00:00:30 of the new day; this also stops a zero or
            // negative wait from spinning.
            val delayMs = Duration.between(now, nextMidnight).toMillis().coerceAtLeast(60_000)
            delay(delayMs)
            phase = calcLunarPhase(LocalDate.now())
        }
    }
    return phase
}

/**
 * Counts whole days from a fixed reference new moon, takes the position within the mean synodic
 * month of about 29.53 days, and turns it into a fraction f of the cycle that selects one of eight
 * phases.
 */
private fun calcLunarPhase(date: LocalDate): LunarPhase {
    val knownNewMoon = LocalDate.of(2000, 1, 6)
    val cycle = 29.53058867
    val daysSince = ChronoUnit.DAYS.between(knownNewMoon, date).toDouble()
    // Adding the cycle and taking the remainder again keeps dates before the reference positive.
    // Example: −10 days gives −10 % 29.53 = −10, then +29.53 gives 19.53, so f ≈ 0.661.
    val phaseDays = (daysSince % cycle + cycle) % cycle
    val f = phaseDays / cycle
    // The near checks run before the range checks, so each exact phase claims a band around its
    // point. Example: f = 0.30 is 0.05 from 0.25 and gives FirstQuarter, while f = 0.32 gives
    // WaxingGibbous; f = 0.97 counts as NewMoon through its closeness to 1.0.
    return when {
        phaseNear(f, 0.0) || phaseNear(f, 1.0) -> LunarPhase.NewMoon
        phaseNear(f, 0.25)   -> LunarPhase.FirstQuarter
        phaseNear(f, 0.50)   -> LunarPhase.FullMoon
        phaseNear(f, 0.75)   -> LunarPhase.LastQuarter
        f < 0.25             -> LunarPhase.WaxingCrescent
        f < 0.50             -> LunarPhase.WaxingGibbous
        f < 0.75             -> LunarPhase.WaningGibbous
        else                 -> LunarPhase.WaningCrescent
    }
}

/**
 * A margin of 0.06 of the cycle is about 1.77 days on each side of a target.
 */
private fun phaseNear(f: Double, target: Double, margin: Double = 0.06) =
    abs(f - target) < margin

/**
 * Draws the hero: a decorative background on a Canvas, then a row with the greeting text and start
 * pill on the left and the moon or sun on the right. Progress from HomeHeaderItem fades the text
 * and moves it up; separately, it dims, shrinks and lowers the illustration, each over its own
 * window in the motion spec.
 */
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

    val textAlpha = (1f - textVanish).coerceIn(0f, 1f)
    val textTranslateY = lerp(0.dp, (-12).dp, textVanish) // 文案上浮淡出

    // Example: an illuVanish of 0.5 gives 1 − 0.275 = 0.725; at 1 the result is exactly 0.45, so
    // the clamp only guards against inputs outside 0–1.
    val illuAlpha = (1f - 0.55f * illuVanish).coerceIn(0.45f, 1f) // 最低保留 0.45 透明度
    // Scale runs from 1 to 0.88 as the illustration vanishes; lerpFloat does not clamp, but ramp
    // already keeps illuVanish within 0–1.
    val illuScale = lerpFloat(1f, 0.88f, illuVanish)
    val illuTranslateY = lerp(0.dp, 10.dp, illuVanish)

    // The inset padding sits inside the taller item, so the Canvas (matchParentSize) and the
    // content both start below the status bar.
    Box(
        modifier = modifier
            .padding(top = headerTopPadding, bottom = HomeDimens.heroBottomPad)
    ) {
        // ---------- hero 装饰背景：夜间月晕 / 白天光晕 + 星芒 ----------
        Canvas(modifier = Modifier.matchParentSize()) {
            val w = size.width
            val h = size.height

            if (isNight) {
                // 夜晚：月亮后方的雾状 glow
                val moonCenter = Offset(w * 0.78f, h * 0.40f)
                // The glow radius is 22% of the shorter side; both night circles are drawn around
                // the moon centre at 78% of the width and 40% of the height.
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
                // The gradient centre is shifted up and left of the moon centre, while the circle
                // itself stays centred on the moon, so this inner haze is brighter toward the
                // upper left.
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
                            HomeVisualColors.Light.copy(alpha = 0.55f),
                            HomeVisualColors.Light.copy(alpha = 0.22f),
                            Color.Transparent
                        ),
                        center = Offset(w * 0.22f, h * 0.18f),
                        radius = minOf(w, h) * 0.55f
                    ),
                    radius = minOf(w, h) * 0.55f,
                    center = Offset(w * 0.22f, h * 0.18f)
                )
                // The warm glow sits at 80%/30% and is larger than the left glow (62% versus 55%
                // of the shorter side), so the two overlap in the middle.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            HomeVisualColors.DayWarmGlow.copy(alpha = 0.45f),
                            HomeVisualColors.DayWarmGlowSoft.copy(alpha = 0.16f),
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
                            HomeVisualColors.Light.copy(alpha = 0.18f),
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
                // Positions are fractions of the canvas, but radii are raw pixels, so these dots
                // keep the same pixel size on every screen density.
                dot(w * 0.16f, h * 0.34f, 3.5f, 0.22f)
                dot(w * 0.34f, h * 0.26f, 2.5f, 0.18f)
                dot(w * 0.52f, h * 0.18f, 3.0f, 0.15f)
                dot(w * 0.70f, h * 0.42f, 2.2f, 0.14f)
                dot(w * 0.86f, h * 0.20f, 2.8f, 0.12f)
            }
        }

        // Laid out as a weighted text column, a fixed gap, and a fixed-width illustration box; the
        // text side takes whatever width is left.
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
                        // The text alpha and lift apply to the whole left column, the pill
                        // included, so the button fades with the copy.
                        alpha = textAlpha
                        translationY = with(density) { textTranslateY.toPx() }
                    }
            ) {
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

                    // At night the pill takes the glass style; the haptic fires before the caller's
                    // onClick.
                    BeginPillButton(
                        label = buttonText,
                        isNight = isNight,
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
            // The box has a fixed width, and its scale works around the centre of the layer, so
            // shrinking pulls the moon or sun toward the middle of this box.
            Box(
                modifier = Modifier
                    .width(HomeDimens.heroRightIlluW)
                    .fillMaxHeight()
                    .graphicsLayer {
                        alpha = illuAlpha
                        scaleX = illuScale
                        scaleY = illuScale
                        translationY = with(density) { illuTranslateY.toPx() }
                    },
                contentAlignment = Alignment.Center
            ) {
                // The illustration follows the night flag alone; the lunar phase is used only when
                // the moon is shown.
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

// Draws one translucent light dot of the header's decoration.
private fun DrawScope.drawHeroDot(
    x: Float,
    y: Float,
    radius: Float,
    opacity: Float,
) {
    drawCircle(
        color = HomeVisualColors.Light.copy(alpha = opacity),
        radius = radius,
        center = Offset(x, y),
    )
}

/**
 * Pill-shaped start button: a play icon and the label on a glass background at night, or on a
 * near-opaque elevated surface by day. The caller's onClick runs on tap with no ripple.
 */
@Composable
private fun BeginPillButton(
    label: String,
    isNight: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val tokens = LocalSleepTokens.current
    val background =
        if (isNight) {
            tokens.tintGlass.copy(alpha = 0.12f)
        } else {
            tokens.surfaceElevated.copy(alpha = 0.92f)
        }
    val border =
        if (isNight) {
            tokens.tintGlass.copy(alpha = 0.14f)
        } else {
            Color.Transparent
        }
    val textColor = tokens.textStrong
    // A 999dp corner radius keeps the ends fully round at any height. The 1dp border is present in
    // both modes, transparent by day, so the pill keeps the same size when switching.
    Surface(
        modifier = modifier.sleepNoRippleClickable(onClick = onClick),
        shape = RoundedCornerShape(999.dp),
        color = background,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, border),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = HomeDimens.pillHPad, vertical = HomeDimens.pillVPad),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                AppIcons.play,
                contentDescription = "播放",
                size = 16.dp,
                tint = textColor,
            )
            Spacer(modifier = Modifier.width(HomeDimens.pillIconInnerGap))
            Text(
                text = label,
                color = textColor,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
            )
        }
    }
}

/**
 * A horizontal row of five mini shortcuts followed by a 24dp gap. Each item gets a day or night
 * pair of colours from HomeVisualColors, and every click reports the chosen MiniItem through
 * onItemClick.
 */
@Composable
private fun HomeMiniSections(
    palette: HomePalette,
    isNight: Boolean,
    onItemClick: (MiniItem) -> Unit,
) {
    val isNightMode = isNight
    // At night each item uses the same colour for its icon and its background; by day the icon and
    // background colours are distinct.
    val sleepIconBg = if (isNightMode) HomeVisualColors.MiniSleepNight else HomeVisualColors.MiniSleepIconDay
    val sleepItemBg = if (isNightMode) HomeVisualColors.MiniSleepNight else HomeVisualColors.MiniSleepDay
    val napIconBg = if (isNightMode) HomeVisualColors.MiniNapNight else HomeVisualColors.MiniNapIconDay
    val napItemBg = if (isNightMode) HomeVisualColors.MiniNapNight else HomeVisualColors.MiniNapDay
    val flowIconBg = if (isNightMode) HomeVisualColors.MiniFlowNight else HomeVisualColors.MiniFlowIconDay
    val flowItemBg = if (isNightMode) HomeVisualColors.MiniFlowNight else HomeVisualColors.MiniFlowDay
    val ritualIconBg = if (isNightMode) HomeVisualColors.MiniRitualNight else HomeVisualColors.MiniRitualIconDay
    val ritualItemBg = if (isNightMode) HomeVisualColors.MiniRitualNight else HomeVisualColors.MiniRitualDay
    val breathIconBg = if (isNightMode) HomeVisualColors.MiniBreathNight else HomeVisualColors.MiniBreathIconDay
    val breathItemBg = if (isNightMode) HomeVisualColors.MiniBreathNight else HomeVisualColors.MiniBreathDay
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The start and end padding lets the first and last items line up with the page margins
        // while the row still scrolls edge to edge.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = HomeDimens.pageH, end = HomeDimens.pageH),
            horizontalArrangement = Arrangement.spacedBy(HomeDimens.miniRowGap),
            reverseLayout = false,
        ) {
            // Display order is sleep, nap, ritual, breath, flow, which differs from the order in
            // which the colours are picked above.
            item {
                MiniSleepItem(
                    palette = palette,
                    isNight = isNightMode,
                    miniSleepBg = sleepItemBg,
                    miniSleepIcon = sleepIconBg,
                    onMiniClick = onItemClick,
                )
            }
            item {
                MiniNapItem(
                    palette = palette,
                    isNight = isNightMode,
                    miniNapBg = napItemBg,
                    miniNapIcon = napIconBg,
                    onMiniClick = onItemClick,
                )
            }
            item {
                MiniRitualItem(
                    palette = palette,
                    isNight = isNightMode,
                    miniRitualBg = ritualItemBg,
                    miniRitualIcon = ritualIconBg,
                    onMiniClick = onItemClick,
                )
            }
            item {
                MiniBreathItem(
                    palette = palette,
                    isNight = isNightMode,
                    miniBreathBg = breathItemBg,
                    miniBreathIcon = breathIconBg,
                    onMiniClick = onItemClick,
                )
            }
            item {
                MiniFlowItem(
                    palette = palette,
                    isNight = isNightMode,
                    miniFlowBg = flowItemBg,
                    miniFlowIcon = flowIconBg,
                    onMiniClick = onItemClick,
                )
            }
        }
        Spacer(Modifier.height(HomeDimens.s24))
    }
}

// MiniCircle draws one small home item: a tinted circular icon above a title and
// a subtitle, with the whole item acting as a clickable surface without ripple
// that fires a haptic tick.
@Composable
internal fun MiniCircle(
    palette: HomePalette,
    isNight: Boolean,
    circleBg: Color,
    iconTint: Color,
    title: String,
    subtitle: String,
    icon: Int?,
    onClick: () -> Unit
) {
    val haptic = LocalHapticFeedback.current

    val miniTitle = palette.miniTitle
    val miniSubTitle = palette.miniSubTitle

    // At night the circle colour drops to 38% alpha and the icon to 90%; by day both keep the
    // colours passed in.
    val miniCircleBg = if (isNight) circleBg.copy(alpha = 0.38f) else circleBg
    val miniCircleIconTint = iconTint.copy(alpha = if (isNight) 0.90f else 1.0f)

    Column(
        modifier = Modifier.width(HomeDimens.miniItemW),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Only this circular surface takes the click; the title and subtitle below it are not
        // inside the clickable area.
        Surface(
            modifier = Modifier.sleepNoRippleClickable {
                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onClick()
            },
            shape = RoundedCornerShape(999.dp),
            color = Color.Transparent,
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) {
            Box(
                modifier = Modifier
                    .size(HomeDimens.miniCircle)
                    .clip(RoundedCornerShape(999.dp))
                    .background(miniCircleBg),
                contentAlignment = Alignment.Center
            ) {
                // A null icon leaves an empty circle that is still clickable.
                if (icon != null) {
                    // The icon's content description is the title, so accessibility reads the same
                    // text as the label below.
                    AppIcon(
                        resId = icon,
                        contentDescription = title,
                        size = 40.dp,
                        tint = miniCircleIconTint
                    )
                }
            }
        }

        Spacer(Modifier.height(HomeDimens.miniGap))

        Text(
            text = title,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
            color = miniTitle,
        )

        Text(
            text = subtitle,
            style = MaterialTheme.typography.bodySmall,
            color = miniSubTitle,
        )
    }
}

// Floating, gently breathing moon for the given lunar phase, with a glow, stars and craters.
@Composable
private fun MoonIllustration(
    phase: LunarPhase,
    modifier: Modifier = Modifier,
) {
    // Two infinite transitions run together: a 10px float over 2.4s and a ±1.5% breathing scale
    // over 2.2s. Their periods differ, so the motion drifts in and out of step instead of
    // repeating exactly.
    val infinite = rememberInfiniteTransition(label = "moon")
    val tokens = LocalSleepTokens.current
    val floatY by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 10f,
        animationSpec = infiniteRepeatable(
            animation = tween(2_400, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "floatY",
    )
    val breathe by infinite.animateFloat(
        initialValue = 0.985f,
        targetValue = 1.015f,
        animationSpec = infiniteRepeatable(
            animation = tween(2_200, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "breathe",
    )
    // Horizontal offset of the shadow disc, in moon radii.
    val phaseShift = when (phase) {
        // A full moon gets no shadow at all, since the draw step below skips the shadow disc for
        // FullMoon.
        LunarPhase.FullMoon -> 0f
        LunarPhase.FirstQuarter -> 0.55f
        LunarPhase.LastQuarter -> -0.55f
        // A zero shift centres the slightly larger shadow disc over the moon, covering the whole
        // face with a 30% shade.
        LunarPhase.NewMoon -> 0f
        LunarPhase.WaxingCrescent -> 0.25f
        LunarPhase.WaningCrescent -> -0.25f
        // Positive shifts move the shadow disc right and negative ones left; a larger magnitude
        // leaves more of the moon's face uncovered.
        LunarPhase.WaxingGibbous -> 0.9f
        LunarPhase.WaningGibbous -> -0.9f
    }

    Box(
        modifier = modifier
            .graphicsLayer {
                translationY = -floatY
                scaleX = breathe
                scaleY = breathe
                // The transform origin uses the same 0.58/0.46 fractions as cx/cy below, so
                // scaling happens around the moon's centre.
                transformOrigin = TransformOrigin(0.58f, 0.46f)
            }
            .drawWithCache {
                val w = size.width
                val h = size.height
                val cx = w * 0.58f
                val cy = h * 0.46f
                val radius = minOf(w, h) * 0.24f
                // Clamps the glow to the distance from the centre to the nearest edge so it is not
                // cut off. Example: a 200×200 box gives radius 48 and 2.2r = 105.6, but the
                // nearest edge is the right at 84, so glowRadius = 84.
                val glowRadius = (radius * 2.2f).coerceAtMost(
                    minOf(cx, w - cx, cy, h - cy),
                ).coerceAtLeast(0f)
                val glow = Brush.radialGradient(
                    colors = listOf(
                        tokens.tintGlass.copy(alpha = 0.165f),
                        tokens.tintGlass.copy(alpha = 0.06f),
                        Color.Transparent,
                    ),
                    center = Offset(cx, cy),
                    radius = glowRadius,
                )
                val moonGradient = Brush.radialGradient(
                    colors = listOf(HomeVisualColors.MoonLight, HomeVisualColors.MoonMid, HomeVisualColors.MoonWarm),
                    center = Offset(cx - radius * 0.25f, cy - radius * 0.25f),
                    radius = radius * 1.4f,
                )
                val rimStroke = Stroke(width = radius * 0.06f)
                // Draw order matters: stars, then glow, then the moon body, the phase shadow, the
                // craters and finally the rim, so the craters and the rim sit over the shadow.
                onDrawBehind {
                    fun star(x: Float, y: Float, alpha: Float, r: Float) {
                        drawCircle(HomeVisualColors.Light.copy(alpha = alpha), radius = r, center = Offset(x, y))
                    }
                    fun crater(x: Float, y: Float, r: Float, alpha: Float) {
                        drawCircle(HomeVisualColors.MoonWarm.copy(alpha = alpha), radius = r, center = Offset(x, y))
                        drawCircle(HomeVisualColors.MoonLight.copy(alpha = alpha * 0.8f), radius = r * 0.65f, center = Offset(x - r * 0.15f, y - r * 0.1f))
                    }

                    star(w * 0.2f, h * 0.25f, 0.35f, radius * 0.08f)
                    star(w * 0.32f, h * 0.18f, 0.26f, radius * 0.06f)
                    star(w * 0.78f, h * 0.22f, 0.3f, radius * 0.07f)
                    star(w * 0.86f, h * 0.34f, 0.28f, radius * 0.05f)

                    drawCircle(brush = glow, radius = glowRadius, center = Offset(cx, cy))
                    drawCircle(brush = moonGradient, radius = radius, center = Offset(cx, cy))

                    if (phase != LunarPhase.FullMoon) {
                        drawCircle(
                            color = HomeVisualColors.MoonShadow.copy(alpha = 0.3f),
                            radius = radius * 1.02f,
                            center = Offset(cx + radius * phaseShift, cy),
                        )
                    }

                    // Each crater is a warm disc with a smaller, lighter disc offset up and left,
                    // which gives a lit inner edge.
                    crater(cx - radius * 0.22f, cy - radius * 0.08f, radius * 0.18f, 0.22f)
                    crater(cx + radius * 0.12f, cy + radius * 0.08f, radius * 0.12f, 0.18f)
                    crater(cx - radius * 0.05f, cy + radius * 0.22f, radius * 0.08f, 0.14f)

                    drawCircle(
                        color = HomeVisualColors.Light.copy(alpha = 0.10f),
                        radius = radius,
                        center = Offset(cx, cy),
                        style = rimStroke,
                    )
                }
            },
    )
}

/**
 * Builds the palette from the theme tokens and animates each colour separately toward its target,
 * returning a fresh HomePalette on each recomposition. isDark only changes miniCircleOverlay;
 * every other colour follows the tokens.
 */
@Composable
private fun rememberHomePalette(isDark: Boolean): HomePalette {
    val tokens = LocalSleepTokens.current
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

    // One animation per field, so any token change in a theme swap cross-fades all nine colours
    // over the default spec.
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
 * Linear blend with no clamp: t outside 0–1 extrapolates, for example lerpFloat(1f, 0.88f, 2f) =
 * 0.76.
 */
private fun lerpFloat(a: Float, b: Float, t: Float): Float = a + (b - a) * t

/**
 * Draws a floating, breathing sun: an outer glow, a radially shaded body, a faint inner light, a
 * rim line, a small highlight and a sprinkle of faint grain inside the disc. It follows the same
 * layer-transform and cached-draw pattern as MoonIllustration.
 */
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

    // The scale breathes from 0.98 to 1.06 over 2.2s, a wider swing than the moon's ±1.5%.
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
            // 90 grains are sampled uniformly in the square [−1, 1)²; the draw step keeps only
            // those inside the unit disc, on average about π/4 of them.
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
                    translationY = -y
                    scaleX = s
                    scaleY = s
                    transformOrigin = TransformOrigin(0.58f, 0.46f) // 右上区域微偏，避免“正中心”太呆
                }.drawWithCache { // 比例化：让太阳适配横竖屏/折叠屏/平板
                    val w = size.width
                    val h = size.height
                    // cx/cy use the same fractions as the transform origin above, so breathing and
                    // floating happen around the sun's centre.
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
                                    HomeVisualColors.MoonLight.copy(alpha = 0.14f),
                                    HomeVisualColors.SunGlow.copy(alpha = 0.07f),
                                    Color.Transparent,
                                ),
                            center = Offset(cx, cy),
                            radius = glowR,
                        )

                    // 主体：非对称高光偏移（更像球体），避免“纯中心”呆板
                    val body =
                        Brush.radialGradient(
                            colors = listOf(HomeVisualColors.SunLight, HomeVisualColors.SunMid, HomeVisualColors.SunWarm),
                            center = Offset(cx - r * 0.30f, cy - r * 0.32f),
                            radius = r * 1.55f,
                        )

                    // 亮面覆盖：整个圆内侧更“透亮”
                    val topLight =
                        Brush.radialGradient(
                            colors =
                                listOf(
                                    HomeVisualColors.Light.copy(alpha = 0.06f),
                                    HomeVisualColors.Light.copy(alpha = 0.03f),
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

                    // Drawn from back to front: glow, body, inner light, rim, highlight, then the
                    // grain.
                    onDrawBehind {
                        drawCircle(brush = glow, radius = glowR, center = Offset(cx, cy))
                        drawCircle(brush = body, radius = r, center = Offset(cx, cy))
                        drawCircle(brush = topLight, radius = r * 1.25f, center = Offset(cx, cy))
                        drawCircle(color = HomeVisualColors.Light.copy(alpha = 0.10f), radius = r, center = Offset(cx, cy), style = rim)

                        // 顶部环境反射“高光点”：非常小，不影响层级
                        drawCircle(color = HomeVisualColors.Light.copy(alpha = 0.16f), radius = r * 0.16f, center = Offset(cx - r * 0.30f, cy - r * 0.28f))

                        // G) 颗粒
                        noiseDots.forEach { g ->
                            // 只绘制落在圆形内部的点
                            if (g.x * g.x + g.y * g.y <= 1f) {
                                // Grain positions scale to 0.95r and shift 0.06r up and left.
                                // Example: a grain at (1, 0) lands at cx + 0.89r, cy − 0.06r, just
                                // inside the rim.
                                drawCircle(
                                    color = HomeVisualColors.Light.copy(alpha = g.alpha),
                                    radius = g.size,
                                    center = Offset(cx + g.x * r * 0.95f - r * 0.06f, cy + g.y * r * 0.95f - r * 0.06f),
                                )
                            }
                        }
                    }
                }
    )
}
