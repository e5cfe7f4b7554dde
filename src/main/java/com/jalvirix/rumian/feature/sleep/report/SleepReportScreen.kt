/*
 * Shows the sleep report as a vertically scrolling list of cards, driven by the view model's UI
 * state, with a back bar drawn over the top of the list. The list's scroll position becomes a 0 to
 * 1 progress value. That value is animated and passed to the collapsing top bar, which fades in
 * its background first and then its title. Taps on audio events are wrapped in contract actions
 * and sent back through `viewModel.onAction`; every other section only displays state fields.
 * Sections with no data fall back to the generic sound card, which shows an empty-state text
 * instead.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.sleepNoRippleClickable
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportAudioCenterSection
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportColors
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportDimens
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportEnvironmentNoiseSection
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportHealthSection
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportPhoneTurnSection
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportPlayRecordSection
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportRitualSection
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportScoreSection
import com.jalvirix.rumian.feature.sleep.report.component.SleepReportSoundCardSection

/**
 * Shared page colour used by the root box, the system bar style and the top bar surface, so all
 * three match when the bar is fully opaque.
 */
private val SleepReportBg = SleepReportColors.Page

@Composable
fun SleepReportScreen(
    viewModel: SleepReportViewModel,
    onBack: (() -> Unit)? = null
) {
    // Each new state emitted while the lifecycle is active recomposes the screen, and every
    // section below reads its fields straight from this value.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    val density = androidx.compose.ui.platform.LocalDensity.current
    // Converts 180dp to pixels for the current density, for example 360px at density 2.0. The
    // value is only recomputed when density changes, and coerceAtLeast(1f) keeps the division
    // below from ever dividing by zero.
    val collapseDistancePx = remember(density) {
        with(density) { 180.dp.toPx() }.coerceAtLeast(1f)
    }
    // derivedStateOf means scrolling only triggers recomposition when the computed progress
    // changes. Once the hero item has scrolled off, the progress is pinned at 1. Otherwise it is
    // the offset over the collapse distance: with a distance of 360px, an offset of 90px gives
    // 0.25 and an offset of 400px is clamped to 1.
    val targetTopBarProgress by remember(listState, collapseDistancePx) {
        androidx.compose.runtime.derivedStateOf {
            if (listState.firstVisibleItemIndex > 0) {
                1f
            } else {
                (listState.firstVisibleItemScrollOffset / collapseDistancePx).coerceIn(0f, 1f)
            }
        }
    }
    // Smooths the raw progress over 120ms so that sudden jumps, such as snapping to 1 when the
    // first visible index changes, fade in rather than flicker.
    val topBarProgress by animateFloatAsState(
        targetValue = targetTopBarProgress,
        animationSpec = tween(
            durationMillis = 120,
            easing = EaseInOutSine
        ),
        label = "sleep_report_top_bar_progress"
    )

    // Keeps the status and navigation bars on the same background as the page.
    RememberSystemBarStyle(
        state = SystemBarState.default(background = SleepReportBg)
    )

    // A Box is used so the top bar can be stacked over the list. The navigation bar inset is
    // applied once here, so neither the list nor the bar ends up under the navigation bar.
    androidx.compose.foundation.layout.Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SleepReportBg)
            .navigationBarsPadding()
    ) {
        // The list starts below the status bar and has the top bar drawn over it. Stable keys keep
        // each section's item state across recompositions, and contentType lets the normal cards
        // reuse compositions with one another.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            state = listState,
            contentPadding = PaddingValues(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(SleepReportDimens.SectionGap)
        ) {
            // The hero section takes the raw metrics directly and is not wrapped in ReportSection,
            // so this screen adds no horizontal padding around it.
            item(key = "score_section", contentType = "hero") {
                SleepReportScoreSection(
                    score = uiState.score,
                    scoreAvailable = uiState.scoreAvailable,
                    sleepScoreLabel = uiState.sleepScoreLabel,
                    dataQualityText = uiState.dataQualityText,
                    totalSleepHours = uiState.totalSleepHours,
                    totalSleepUnit = uiState.totalSleepUnit,
                    totalSleepHint = uiState.totalSleepHint,
                    sleepTimeText = uiState.sleepTimeText,
                    wakeTimeText = uiState.wakeTimeText,
                    deepSleepHours = uiState.deepSleepHours,
                    deepSleepUnit = uiState.deepSleepUnit,
                    deepSleepHint = uiState.deepSleepHint,
                    lightSleepHours = uiState.lightSleepHours,
                    lightSleepUnit = uiState.lightSleepUnit,
                    lightSleepHint = uiState.lightSleepHint,
                    awakeDreamHours = uiState.awakeDreamHours,
                    awakeDreamUnit = uiState.awakeDreamUnit,
                    awakeDreamHint = uiState.awakeDreamHint,
                    fallAsleepMinutes = uiState.fallAsleepMinutes,
                    fallAsleepHint = uiState.fallAsleepHint,
                    sleepEfficiency = uiState.sleepEfficiency,
                    sleepEfficiencyHint = uiState.sleepEfficiencyHint,
                    deepSleepMinutes = uiState.deepSleepMinutes,
                    lightSleepMinutes = uiState.lightSleepMinutes,
                    awakeMinutes = uiState.awakeMinutes,
                    totalSleepMinutes = uiState.totalSleepMinutes,
                    cycleSegments = uiState.cycleSegments
                )
            }

            item(key = "sound_section", contentType = "normal_card") {
                ReportSection {
                    // Whether audio events exist decides the content: the interactive audio list
                    // when there are events, and the static sound card with its empty text when
                    // there are none.
                    if (uiState.audioEvents.isNotEmpty()) {
                        // The reset key is reportId when present, then sessionId, then a fixed
                        // string. The play and delete callbacks turn the tapped event into
                        // PlayAudioEvent or DeleteAudioEvent and dispatch it to the view model.
                        SleepReportAudioCenterSection(
                            title = uiState.soundTitle,
                            actionText = uiState.soundActionText,
                            events = uiState.audioEvents,
                            playbackState = uiState.audioPlayback,
                            collapseResetKey = uiState.reportId ?: uiState.sessionId ?: "sleep_report_audio",
                            onPlayClick = { event ->
                                viewModel.onAction(
                                    SleepReportContract.Action.PlayAudioEvent(event)
                                )
                            },
                            onDeleteClick = { event ->
                                viewModel.onAction(
                                    SleepReportContract.Action.DeleteAudioEvent(event)
                                )
                            }
                        )
                    } else {
                        SleepReportSoundCardSection(
                            title = uiState.soundTitle,
                            emptyText = uiState.soundEmptyText,
                            actionText = uiState.soundActionText,
                            subText = uiState.soundSubText
                        )
                    }
                }
            }

            item(key = "phone_turn_section", contentType = "normal_card") {
                ReportSection {
                    SleepReportPhoneTurnSection(
                        title = uiState.phoneTurnTitle,
                        text = uiState.phoneTurnText
                    )
                }
            }

            item(key = "environment_noise_section", contentType = "normal_card") {
                ReportSection {
                    // When there are no noise points, the sound card is reused as the empty state
                    // with a blank subText, while keeping this section's title and action text.
                    if (uiState.environmentNoisePoints.isNotEmpty()) {
                        SleepReportEnvironmentNoiseSection(
                            title = uiState.environmentNoiseTitle,
                            actionText = uiState.environmentNoiseActionText,
                            points = uiState.environmentNoisePoints,
                            timeLabels = uiState.environmentNoiseTimeLabels,
                            comfortText = uiState.environmentNoiseComfortText,
                            averageDbText = uiState.environmentNoiseAverageDbText,
                            maxDbText = uiState.environmentNoiseMaxDbText
                        )
                    } else {
                        SleepReportSoundCardSection(
                            title = uiState.environmentNoiseTitle,
                            emptyText = uiState.environmentNoiseEmptyText,
                            actionText = uiState.environmentNoiseActionText,
                            subText = ""
                        )
                    }
                }
            }

            item(key = "health_section", contentType = "normal_card") {
                ReportSection {
                    SleepReportHealthSection(
                        healthTitle = uiState.healthTitle,
                        healthSubTitle = uiState.healthSubTitle,
                        healthDescription = uiState.healthDescription,
                        healthAdvice = uiState.healthAdvice,
                        healthItems = uiState.healthItems,
                        healthDisclaimer = uiState.healthDisclaimer
                    )
                }
            }

            item(key = "play_record_section", contentType = "normal_card") {
                ReportSection {
                    SleepReportPlayRecordSection(
                        title = uiState.playRecordTitle,
                        text = uiState.playRecordText,
                        countText = uiState.playRecordCountText,
                        records = uiState.playRecordItems
                    )
                }
            }

            item(key = "ritual_section", contentType = "normal_card") {
                ReportSection {
                    SleepReportRitualSection(
                        ritualTitle = uiState.ritualTitle,
                        ritualUseTime = uiState.ritualUseTime,
                        ritualDesc = uiState.ritualDesc,
                        steps = uiState.ritualSteps
                    )
                }
            }
        }

        // Declared after the list so that it draws on top of the list. It is aligned to the top,
        // and the progress it receives is the animated value, not the raw one.
        SleepReportCollapsingTopBar(
            title = "睡眠报告",
            progress = topBarProgress,
            onBack = onBack,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}

@Composable
private fun SleepReportCollapsingTopBar(
    title: String,
    progress: Float,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier
) {
    // The background fades in first, the title follows later in the scroll.
    val clamped = progress.coerceIn(0f, 1f)
    // The background fades from progress 0.05 to fully opaque at 0.40. The title starts at 0.32
    // and is fully visible at 0.72. For example, a progress of 0.5 gives a background alpha of 1
    // and a title alpha of (0.5 - 0.32) / 0.40 = 0.45.
    val backgroundAlpha = ((clamped - 0.05f) / 0.35f).coerceIn(0f, 1f)
    val titleAlpha = ((clamped - 0.32f) / 0.40f).coerceIn(0f, 1f)

    Surface(
        modifier = modifier.fillMaxWidth(),
        color = SleepReportBg.copy(alpha = backgroundAlpha),
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        // The status bar padding sits inside the Surface, so the faded colour also covers the
        // status bar area. The 56dp height then applies below that inset.
        androidx.compose.foundation.layout.Box(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .height(56.dp)
                .padding(horizontal = 12.dp)
        ) {
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = SleepReportColors.TextStrong.copy(alpha = titleAlpha),
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 24.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // A 48dp tap target for the back action. Clicking is only enabled when onBack is
            // non-null, but the icon is drawn either way.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(48.dp)
                    .sleepNoRippleClickable(
                        enabled = onBack != null,
                        onClick = { onBack?.invoke() }
                    ),
                contentAlignment = Alignment.Center
            ) {
                AppIcon(
                    resId = AppIcons.back,
                    contentDescription = "返回",
                    size = 24.dp,
                    tint = SleepReportColors.TextStrong
                )
            }
        }
    }
}

/**
 * Gives each card full width and the page's horizontal margin, so the cards line up with one
 * another.
 */
@Composable
private fun ReportSection(
    content: @Composable () -> Unit
) {
    androidx.compose.foundation.layout.Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = SleepReportDimens.PageHorizontal)
    ) {
        content()
    }
}
