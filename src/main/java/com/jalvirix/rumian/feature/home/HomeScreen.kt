package com.jalvirix.rumian.feature.home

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

// Maps p from [start, end] onto [0, 1], clamped at both ends.
private fun ramp(p: Float, start: Float, end: Float): Float {
  // The floor keeps the division finite when end <= start. Then ramp acts as a step: 0 up to start
  // and 1 beyond it.
  val range = (end - start).coerceAtLeast(0.000001f)
  return ((p - start) / range).coerceIn(0f, 1f)
}

@Composable
fun HomeScreen(
  state: HomeUiState,
  onEvent: (HomeUiEvent) -> Unit
) {

  // Reports fully drawn once recommendations have loaded or failed, so an error still ends the
  // startup report.
  ReportDrawnWhen {
    state.hasLoadedHomeRecommend ||
      state.recommendError != null
  }

  // One instance is shared by the header and the overlay top bar so their motion stays in step.
  val spec = remember { HomeMotionSpec() }

  val configuration = LocalConfiguration.current

  val screenHeightDp =
    configuration.screenHeightDp.dp

  val headerBaseH =
    screenHeightDp * 0.33f

  // A third of screen height, clamped. An 800dp screen gives 264dp, 600dp gives 230dp, and 1000dp
  // gives 320dp.
  val fixedHeaderBaseH = headerBaseH
    .coerceIn(230.dp, 320.dp)

  // How much taller the header is than the collapsed top bar (at least 1dp).
  val topDockExcess =
    (fixedHeaderBaseH - HomeDimens.TopBarBaseH)
      .coerceAtLeast(1.dp)

  val horizontalPadding = 16.dp

  val visuals = LocalSleepVisuals.current
  val tokens = LocalSleepTokens.current

  val period = calcTimePeriod(visuals.hour)

  val night = visuals.isNight
  val phase = rememberLunarPhase()

  val welcomePrefix = when (period) {
    TimePeriod.Sunrise -> "早安"
    TimePeriod.Morning -> "上午好"
    TimePeriod.Noon -> "午安"
    TimePeriod.Afternoon -> "下午好"
    TimePeriod.Sunset -> "傍晚好"
    TimePeriod.Evening -> "晚安"
  }

  // Rebuilt only when the time period changes, not on every recomposition.
  val copy = remember(period) { buildHomeCopy(period) }

  val bgBrush = Brush.verticalGradient(
    colors = listOf(
      tokens.bg0,
      tokens.bg1,
      tokens.bg2
    )
  )

  val palette = rememberHomePalette(night)

  val listState = rememberLazyListState()

  val statusBarBackground = tokens.surface0

  // Rebuilt only when either background colour changes.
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

  // The list has no top content padding. The header item absorbs the status bar height instead.
  val headerTopPadding =
    with(density) {
      WindowInsets.statusBars
        .getTop(density)
        .toDp()
    }

  val bottomInsetPadding =
    with(density) {
      WindowInsets.navigationBars
        .getBottom(density)
        .toDp()
    }

  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(bgBrush)
      .semantics {
        // Exposes testTag values such as "home_list" as resource ids to UI Automator.
        this.testTagsAsResourceId = true
      }
  ) {
    LazyColumn(
      modifier = Modifier
        .fillMaxSize()
        .testTag("home_list"),
      state = listState,
      contentPadding = PaddingValues(
        bottom = 0.dp
      )
    ) {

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

    // Declared after the LazyColumn so it draws above the list. It reads listState and
    // topDockExcess to follow the scroll.
    HomeOverlayTopBar(
      modifier = Modifier
        .align(Alignment.TopCenter),

      topTitle = welcomePrefix,

      miniTitle = copy.ctaText,

      palette = palette,

      night = night,

      listState = listState,

      topDockExcess = topDockExcess,

      topBarBaseH = HomeDimens.TopBarBaseH,

      spec = spec,

      onMiniStartClick = {
        onStartForMini(
          onEvent = onEvent,
          copy = copy
        )
      }
    )
  }
}


private fun onStartForMini(
  onEvent: (HomeUiEvent) -> Unit,
  copy: HomeCopy
) {
  onEvent(
    HomeUiEvent.OnStartForMini(
      copy.ctaMini
    )
  )
}
