/*
 * Renders the bottom mini player in one of two layouts and routes its taps into the view model and
 * navigation. BottomPlayerController collects the player state and timer state, works out whether
 * anything is audibly playing, and owns the open or closed flags of the timer and volume sheets.
 * It then hands plain values and callbacks down to FloatingBottomPlayer or DockedBottomPlayerCard.
 * Both layouts share MiniCover to pick a cover source, TimerIconContent to show a countdown while
 * a timer runs, and PlayerIconButton for ripple-free tap targets. Tapping the cover-and-title area
 * opens the player route built from routeType and routeId.
 */
package com.jalvirix.rumian.app.bottomplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.jalvirix.rumian.app.navigation.AppRoute
import com.jalvirix.rumian.app.navigation.navigateSingleTop
import com.jalvirix.rumian.capability.alarm.TimerUiState
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.components.PlaybackCover
import com.jalvirix.rumian.core.ui.icon.AppIcons
import com.jalvirix.rumian.core.ui.theme.LocalSleepTokens
import com.jalvirix.rumian.feature.player.sheet.TimerBottomSheet
import com.jalvirix.rumian.feature.player.sheet.TimerBottomSheetColors
import com.jalvirix.rumian.feature.player.sheet.VolumeBottomSheet

/**
 * 底部播放器控制器。
 *
 * 消费 [BottomPlayerViewModel.state]，按 [BottomPlayerPlacement] 渲染悬浮或停靠的底部播放条：
 * 停靠样式为 [ Cover | Title/Subtitle ] ... [ Stop | Play/Pause | Timer | Volume? ]。
 * 点击封面行跳转到对应 Player 页面（通过 routeType/routeId 解析目标）。
 */
@Composable
internal fun BottomPlayerController(
    navController: NavController,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    placement: BottomPlayerPlacement = BottomPlayerPlacement.Docked,
    showSideButton: Boolean = false,
    allowSmartSleep: Boolean = false,
    timerSheetColors: TimerBottomSheetColors? = null,
    viewModel: BottomPlayerViewModel = hiltViewModel()
) {
    // Returning before any flow is collected means a hidden controller neither subscribes to the
    // view model's flows nor composes either sheet.
    if (!visible) return

    val state by viewModel.state.collectAsStateWithLifecycle()
    // This return comes before the two remember calls below, so hiding the player drops both sheet
    // flags from composition; when the player reappears, both sheets start closed.
    if (!state.isVisible) return

    val timerUiState by viewModel.timerState.collectAsStateWithLifecycle()

    // 底部播放器自有的 Sheet 状态
    var showTimerSheet by remember { mutableStateOf(false) }
    // Only the docked branch composes the volume sheet, so in floating placement this flag is
    // never set to true.
    var showVolumeSheet by remember { mutableStateOf(false) }

    // The play/pause icon shows pause when either the main content or at least one white-noise
    // track is playing. An empty track list contributes false, so with no content playing and no
    // tracks the play icon is shown.
    val isActuallyPlaying = state.isContentPlaying || state.whiteNoises.any { it.isPlaying }
    // Only meditation and story content gets the episode-based timer option in the sheet.
    val isMeditationOrStory = state.contentType == ContentType.MEDITATION ||
        state.contentType == ContentType.STORY

    // The minutes already chosen seed the sheet, so reopening it starts from the current plan.
    val timerPlan = timerUiState.selectedMinutes
    // The timer sheet is composed ahead of the placement switch, so it exists in both layouts;
    // each layout's timer button only flips showTimerSheet to true.
    TimerBottomSheet(
        visible = showTimerSheet,
        onDismiss = { showTimerSheet = false },
        timerState = timerUiState,
        onTimerSet = { viewModel.setTimer(it) },
        onEpisodeTimerSet = { viewModel.setEpisodeTimer(it) },
        initialMinutes = timerPlan,
        showEpisodeTimerOption = isMeditationOrStory,
        showSmartTimerOption = allowSmartSleep,
        onSmartTimerSet = { viewModel.setSmartSleepTimer() },
        colors = timerSheetColors
    )

    when (placement) {
        // The floating layout has no stop or volume button; its optional side button navigates to
        // the sleep assistant route instead.
        BottomPlayerPlacement.Floating -> FloatingBottomPlayer(
            controller = navController,
            modifier = modifier,
            state = state,
            timerState = timerUiState,
            isActuallyPlaying = isActuallyPlaying,
            showSideButton = showSideButton,
            onTimerClick = { showTimerSheet = true },
            onPlayPauseClick = viewModel::togglePlayPause,
            onSideButtonClick = {
                navigateSingleTop(navController, AppRoute.SleepAssistant.createRoute())
            }
        )

        BottomPlayerPlacement.Docked -> {
            // Docked colors come from the theme's sleep tokens, while the floating layout uses
            // fixed literal colors.
            val tokens = LocalSleepTokens.current
            // The volume sheet works on the same whiteNoises list that decides whether the docked
            // volume button exists, and it forwards per-track volume, speed and on/off changes by
            // id.
            VolumeBottomSheet(
                visible = showVolumeSheet,
                onDismiss = { showVolumeSheet = false },
                tracks = state.whiteNoises,
                resetRecipe = state.mixResetRecipe,
                onResetVolumes = { viewModel.resetMixVolumes(it) },
                onResetSpeeds = { viewModel.resetMixSpeeds(it) },
                onVolumeChanged = { id, vol -> viewModel.onVolumeChanged(id, vol) },
                onSpeedChanged = { id, speed -> viewModel.onSpeedChanged(id, speed) },
                onSoundToggle = { viewModel.onSoundToggle(it) }
            )
            // Stop is wired only here, to stopAll; play/pause goes to the same togglePlayPause as
            // in the floating layout.
            DockedBottomPlayerCard(
                controller = navController,
                modifier = modifier,
                state = state,
                timerState = timerUiState,
                isActuallyPlaying = isActuallyPlaying,
                containerColor = tokens.surface0,
                coverBg = tokens.surface2,
                titleColor = tokens.textStrong,
                subtitleColor = tokens.textWeak,
                accent = tokens.primary,
                iconTint = tokens.textStrong,
                dividerColor = tokens.strokeSubtle,
                onStopClick = viewModel::stopAll,
                onPlayPauseClick = viewModel::togglePlayPause,
                onTimerClick = { showTimerSheet = true },
                onVolumeClick = { showVolumeSheet = true }
            )
        }
    }
}

/**
 * Lays out, left to right, a timer button, the pill stretched over the remaining width, and an
 * optional side button, in a row of fixed height lifted clear of the navigation bar.
 */
@Composable
private fun FloatingBottomPlayer(
    controller: NavController,
    modifier: Modifier,
    state: BottomPlayerState,
    timerState: TimerUiState,
    isActuallyPlaying: Boolean,
    showSideButton: Boolean,
    onTimerClick: () -> Unit,
    onPlayPauseClick: () -> Unit,
    onSideButtonClick: () -> Unit
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp, vertical = 10.dp)
            .height(FLOATING_PLAYER_HEIGHT),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The timer reuses the side-button shell; the 3dp offset moves the icon-and-time stack
        // slightly down inside the 52dp square.
        SleepFloatingSideButton(onClick = onTimerClick) {
            TimerIconContent(
                timerState = timerState,
                iconTint = Color.White.copy(alpha = 0.92f),
                yOffset = 3.dp
            )
        }

        Spacer(modifier = Modifier.width(10.dp))

        // weight(1f) gives the pill whatever width is left after the side buttons, the 10dp
        // spacers and the 20dp horizontal padding.
        SleepFloatingPlayerPill(
            controller = controller,
            modifier = Modifier.weight(1f),
            state = state,
            isActuallyPlaying = isActuallyPlaying,
            onPlayPauseClick = onPlayPauseClick
        )

        // Without the side button, the pill runs to the row's end padding.
        if (showSideButton) {
            Spacer(modifier = Modifier.width(10.dp))
            SleepFloatingSideButton(onClick = onSideButtonClick) {
                SleepIconLambda()
            }
        }
    }
}

/**
 * Draws the floating pill. The whole pill is one tap target for the player page, and a play/pause
 * button sits at its end.
 */
@Composable
private fun SleepFloatingPlayerPill(
    controller: NavController,
    modifier: Modifier,
    state: BottomPlayerState,
    isActuallyPlaying: Boolean,
    onPlayPauseClick: () -> Unit
) {
    val shape = RoundedCornerShape(28.dp)
    val backgroundColor = Color(0xFF20263D).copy(alpha = 0.78f)
    val titleColor = Color.White.copy(alpha = 0.96f)
    val subtitleColor = Color.White.copy(alpha = 0.52f)
    val iconTint = Color.White.copy(alpha = 0.96f)
    val placeholderBg = Color.White.copy(alpha = 0.10f)

    // The shadow comes before the clip in the chain so it is drawn outside the rounded shape;
    // clipping first would cut the shadow off.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .shadow(
                elevation = 12.dp,
                shape = shape,
                ambientColor = Color.Black.copy(alpha = 0.14f),
                spotColor = Color.Black.copy(alpha = 0.12f)
            )
            .clip(shape)
            .background(backgroundColor)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                // The route uses routeType and routeId from the state of the current composition,
                // so the target follows whatever is playing now.
                navigateSingleTop(
                    controller,
                    AppRoute.Player.createRoute(state.routeType, state.routeId)
                )
            },
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The cover gets 8dp of inner padding here, while the docked card uses 6dp with the
            // same 38dp size.
            MiniCover(
                contentCoverUrl = state.contentCoverUrl,
                contentCoverResourceId = state.contentCoverResourceId,
                contentCoverVersion = state.contentCoverVersion,
                presetMixCoverUrl = state.presetMixCoverUrl,
                presetMixCoverVersion = state.presetMixCoverVersion,
                routeType = state.routeType,
                routeId = state.routeId,
                background = placeholderBg,
                tint = iconTint,
                size = 38.dp,
                padding = 8.dp,
                cornerRadius = 22.dp
            )

            Spacer(modifier = Modifier.width(8.dp))

            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // A blank title falls back to a fixed label, the same fallback the docked card
                // uses.
                Text(
                    text = state.title.ifBlank { "白噪音" },
                    color = titleColor,
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontWeight = FontWeight.Medium
                    ),
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(2.dp))
                // Unlike the docked card, the floating subtitle is mapped by route type with
                // per-type fallbacks.
                Text(
                    text = state.floatingSubtitleText(),
                    color = subtitleColor,
                    style = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = FontWeight.Normal
                    ),
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            Spacer(modifier = Modifier.width(8.dp))

            // This button's own clickable is nested inside the pill's clickable and takes the tap,
            // so pressing it toggles playback without navigating.
            PlayerIconButton(
                size = 34.dp,
                onClick = onPlayPauseClick
            ) {
                AppIcon(
                    resId = if (isActuallyPlaying) AppIcons.pause else AppIcons.play,
                    contentDescription = "PlayPause",
                    size = 28.dp,
                    tint = iconTint
                )
            }
        }
    }
}

/**
 * A fixed 52dp square with the same shadow, clip and background as the pill, and a click without
 * ripple.
 */
@Composable
private fun SleepFloatingSideButton(
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    val shape = RoundedCornerShape(26.dp)
    Box(
        modifier = Modifier
            .size(FLOATING_SIDE_BUTTON_SIZE)
            .shadow(
                elevation = 12.dp,
                shape = shape,
                ambientColor = Color.Black.copy(alpha = 0.14f),
                spotColor = Color.Black.copy(alpha = 0.12f)
            )
            .clip(shape)
            .background(Color(0xFF20263D).copy(alpha = 0.78f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/**
 * Picks the floating subtitle from routeType. For example, routeType "story" with a subtitle of
 * only spaces trims to blank and shows the story fallback. "mix" and "user_mix" always show their
 * fixed label and ignore the subtitle. Unknown or null route types fall to the else branch.
 */
private fun BottomPlayerState.floatingSubtitleText(): String {
    return when (routeType) {
        "story" -> subtitle.text.trim().ifBlank { "故事" }
        "meditation" -> subtitle.text.trim().ifBlank { "冥想" }
        "mix", "user_mix" -> "混音"
        "free_mix" -> subtitle.text.trim().ifBlank { "自由组合" }
        else -> subtitle.text.trim().ifBlank { "白噪音" }
    }
}

/**
 * Draws the docked bar: a top-rounded card whose main row holds the cover and titles on the left
 * and the control buttons on the right, with a thin divider below.
 */
@Composable
private fun DockedBottomPlayerCard(
    controller: NavController,
    modifier: Modifier,
    state: BottomPlayerState,
    timerState: TimerUiState,
    isActuallyPlaying: Boolean,
    containerColor: Color,
    coverBg: Color,
    titleColor: Color,
    subtitleColor: Color,
    accent: Color,
    iconTint: Color,
    dividerColor: Color,
    onStopClick: () -> Unit,
    onPlayPauseClick: () -> Unit,
    onTimerClick: () -> Unit,
    onVolumeClick: () -> Unit
) {
    // The card is 56dp tall; the 1dp divider takes its share first, and the row gets the remaining
    // 55dp through weight(1f).
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp),
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        colors = CardDefaults.cardColors(containerColor = containerColor)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The buttons sit inside this clickable row, but their own clickables take their taps,
            // so only the cover and text area navigates.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(horizontal = 16.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        navigateSingleTop(
                            controller,
                            AppRoute.Player.createRoute(state.routeType, state.routeId)
                        )
                    },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    MiniCover(
                        contentCoverUrl = state.contentCoverUrl,
                        contentCoverResourceId = state.contentCoverResourceId,
                        contentCoverVersion = state.contentCoverVersion,
                        presetMixCoverUrl = state.presetMixCoverUrl,
                        presetMixCoverVersion = state.presetMixCoverVersion,
                        routeType = state.routeType,
                        routeId = state.routeId,
                        background = coverBg,
                        tint = iconTint,
                        size = 38.dp,
                        padding = 6.dp,
                        cornerRadius = 22.dp
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The title switches to the accent color while state.isAnyPlaying is true,
                        // a separate flag from the isActuallyPlaying value that picks the icon.
                        Text(
                            text = state.title.ifBlank { "白噪音" },
                            color = if (state.isAnyPlaying) accent else titleColor,
                            style = MaterialTheme.typography.labelMedium.copy(
                                fontWeight = FontWeight.Normal
                            ),
                            softWrap = false,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Spacer(modifier = Modifier.height(2.dp))
                        // The subtitle is passed through as is, with no blank fallback here.
                        Text(
                            text = state.subtitle,
                            color = subtitleColor,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontWeight = FontWeight.Normal
                            ),
                            softWrap = false,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                Row(
                    modifier = Modifier.padding(end = 10.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    PlayerIconButton(
                        size = 30.dp,
                        onClick = onStopClick
                    ) {
                        AppIcon(
                            resId = AppIcons.stop,
                            contentDescription = "Stop",
                            modifier = Modifier.size(28.dp),
                            tint = iconTint
                        )
                    }

                    Spacer(modifier = Modifier.width(15.dp))

                    PlayerIconButton(
                        size = 30.dp,
                        onClick = onPlayPauseClick
                    ) {
                        AppIcon(
                            resId = if (isActuallyPlaying) AppIcons.pause else AppIcons.play,
                            contentDescription = "PlayPause",
                            modifier = Modifier.size(28.dp),
                            tint = iconTint
                        )
                    }

                    Spacer(modifier = Modifier.width(15.dp))

                    PlayerIconButton(
                        size = 30.dp,
                        onClick = onTimerClick
                    ) {
                        TimerIconContent(
                            timerState = timerState,
                            iconTint = iconTint,
                            yOffset = 0.dp
                        )
                    }

                    // The volume button appears only when there are white-noise tracks to adjust,
                    // matching the list the volume sheet edits.
                    if (state.whiteNoises.isNotEmpty()) {
                        Spacer(modifier = Modifier.width(15.dp))

                        PlayerIconButton(
                            size = 30.dp,
                            onClick = onVolumeClick
                        ) {
                            AppIcon(
                                resId = AppIcons.slider,
                                contentDescription = "Volume",
                                modifier = Modifier.size(28.dp),
                                tint = iconTint
                            )
                        }
                    }
                }
            }

            // A 1dp divider inset 24dp from each side.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .height(1.dp)
                    .background(dividerColor)
            )
        }
    }
}

/**
 * Fixed square tap target with centered content. indication = null removes the ripple, and each
 * call remembers its own interaction source.
 */
@Composable
private fun PlayerIconButton(
    size: Dp,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    Box(
        modifier = Modifier
            .size(size)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/**
 * Shows the countdown icon. While a timer is active and has text, it shows the icon's top half
 * with the remaining time packed beneath it; otherwise it shows the full 20dp icon.
 */
@Composable
internal fun TimerIconContent(
    timerState: TimerUiState,
    iconTint: Color,
    yOffset: Dp = 0.dp
) {
    // An active timer with blank formattedTime still gets the plain icon, so no empty text row is
    // drawn.
    if (timerState.isActive && timerState.formattedTime.isNotBlank()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .offset(y = yOffset),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 只显示倒计时图标的上半部分，让剩余时间紧贴图标。
            val iconSize = 20.dp
            HalfIconTopCrop(iconSize = iconSize) {
                AppIcon(
                    resId = AppIcons.countdown,
                    contentDescription = "Timer",
                    size = iconSize,
                    tint = iconTint
                )
            }
            // The -4dp offset pulls the time up against the cropped icon edge. TextOverflow.Clip
            // cuts overlong text instead of replacing its end with an ellipsis.
            Text(
                text = timerState.formattedTime,
                color = iconTint,
                fontSize = 10.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.offset(y = (-4).dp),
                softWrap = false,
                maxLines = 1,
                overflow = TextOverflow.Clip
            )
        }
    } else {
        AppIcon(
            resId = AppIcons.countdown,
            contentDescription = "Timer",
            size = 20.dp,
            tint = iconTint
        )
    }
}

/**
 * Works out which cover PlaybackCover should show. It turns the raw state fields into one URL plus
 * an optional resource type, id and version, which are null together when no resource type
 * applies.
 */
@Composable
private fun MiniCover(
    contentCoverUrl: String?,
    contentCoverResourceId: Long?,
    contentCoverVersion: Int?,
    presetMixCoverUrl: String?,
    presetMixCoverVersion: Int?,
    routeType: String?,
    routeId: Long,
    background: Color,
    tint: Color,
    size: Dp,
    padding: Dp,
    cornerRadius: Dp
) {
    // 优先级：冥想/故事的资源封面 > 预设混音封面 > contentCoverUrl。
    val isContentType = routeType == "meditation" || routeType == "story"
    val isMixType = routeType == "mix" || routeType == "user_mix" || routeType == "free_mix"
    // For routeType "story" with a non-blank contentCoverUrl, the content URL wins even if a
    // preset mix URL is set. For any other type, a non-blank preset mix URL is used before the
    // content URL.
    val effectiveUrl = when {
        isContentType && !contentCoverUrl.isNullOrBlank() -> contentCoverUrl
        !presetMixCoverUrl.isNullOrBlank() -> presetMixCoverUrl
        !contentCoverUrl.isNullOrBlank() -> contentCoverUrl
        else -> null
    }
    // A resource identity is attached only when a URL was found. Story or meditation with resource
    // id 5 gives "content_cover" with id 5. A mix type with routeId 12 gives "combination_cover"
    // with id 12. A routeId of 0 or less, or any other route type, gives null.
    val effectiveResourceType: String? = when {
        isContentType && contentCoverResourceId != null && contentCoverResourceId > 0L && !effectiveUrl.isNullOrBlank() -> "content_cover"
        isMixType && routeId > 0L -> if (!effectiveUrl.isNullOrBlank()) "combination_cover" else null
        else -> null
    }
    val effectiveResourceId: Long? = when (effectiveResourceType) {
        "content_cover" -> contentCoverResourceId
        "combination_cover" -> routeId
        else -> null
    }
    // A missing version becomes 0 whenever a resource type is set, so PlaybackCover gets a number
    // exactly when it gets a resource id.
    val effectiveVersion: Int? = when (effectiveResourceType) {
        "content_cover" -> contentCoverVersion ?: 0
        "combination_cover" -> presetMixCoverVersion ?: 0
        else -> null
    }
    PlaybackCover(
        contentCoverUrl = effectiveUrl,
        resourceType = effectiveResourceType,
        resourceId = effectiveResourceId,
        coverVersion = effectiveVersion,
        size = size,
        padding = padding,
        background = background,
        cornerRadius = cornerRadius,
        tint = tint,
        contentDescription = "WhiteNoise"
    )
}

/**
 * The floating row height; it matches the docked card's 56dp.
 */
private val FLOATING_PLAYER_HEIGHT = 56.dp
/**
 * Side buttons are 4dp shorter than the 56dp row and are centered vertically in it.
 */
private val FLOATING_SIDE_BUTTON_SIZE = 52.dp

/**
 * Shows only the top half of a square icon. The outer box is iconSize wide and iconSize/2 tall and
 * clips to its bounds, while the icon inside is still measured and drawn at full size. With
 * iconSize 20dp, the box is 20×10dp, the icon is drawn 20×20dp, and its lower 10dp is clipped
 * away.
 */
@Composable
private fun HalfIconTopCrop(
    iconSize: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(
        modifier = modifier
            .width(iconSize)
            .height(iconSize / 2)
            .clipToBounds(),
        contentAlignment = Alignment.TopCenter
    ) {
        // A plain Box would shrink the icon to fit the 10dp height. This Layout measures the icon
        // at full size and reports only the space the outer box allows.
        Layout(
            content = {
                Box(
                    modifier = Modifier.requiredSize(iconSize),
                    contentAlignment = Alignment.TopStart
                ) {
                    content()
                }
            },
            measurePolicy = remember(iconSize) {
                // Min and max are both pinned to iconSize, so the child measures exactly square
                // whatever the incoming constraints are. remember(iconSize) rebuilds the policy
                // when the size changes. content is always wrapped in one Box, so first() has a
                // child to measure.
                MeasurePolicy { measurables, constraints ->
                    val placeable = measurables.first().measure(
                        constraints.copy(
                            minWidth = iconSize.roundToPx(),
                            maxWidth = iconSize.roundToPx(),
                            minHeight = iconSize.roundToPx(),
                            maxHeight = iconSize.roundToPx()
                        )
                    )
                    // The reported size is the box's maximum (iconSize by iconSize/2). The icon is
                    // placed at the top-left, so everything below the half line falls outside the
                    // clip.
                    layout(constraints.maxWidth, constraints.maxHeight) {
                        placeable.placeRelative(0, 0)
                    }
                }
            }
        )
    }
}
