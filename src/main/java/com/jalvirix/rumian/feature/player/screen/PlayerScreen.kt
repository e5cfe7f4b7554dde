/*
 * Gathers every PlayerViewModel flow into lifecycle-aware state, derives the header text,
 * background, system bar colors and progress numbers from it, and hands the result to an animated
 * content composable that slides down when the screen is hidden. Most flows reach the content
 * through rememberUpdatedState, so the content reads current values from State objects. The
 * dragging and share flags are passed as MutableState that the content can write. The share
 * sheet's dismiss clears the share flag. An effect keyed on content type and preview status
 * requests the background sound list.
 */
package com.jalvirix.rumian.feature.player.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import com.jalvirix.rumian.core.ui.components.AppIcon
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.core.ui.systembar.RememberSystemBarStyle
import com.jalvirix.rumian.core.ui.systembar.SystemBarState
import com.jalvirix.rumian.core.ui.theme.mixColorsWeighted
import com.jalvirix.rumian.core.ui.theme.parseHexColorOrNull
import com.jalvirix.rumian.feature.player.PlayerViewModel
import com.jalvirix.rumian.feature.player.model.PlayerBackgroundUi
import com.jalvirix.rumian.feature.player.model.PlayerHeaderUi
import com.jalvirix.rumian.feature.share.WechatShareBottomSheet
import kotlin.math.max

/**
 * `hidden` only drives the exit slide; with EnterTransition.None the content reappears at once.
 * The share sheet sits outside AnimatedVisibility, so it stays composed while the player is
 * hidden.
 */
@Composable
fun PlayerScreen(
    hidden: Boolean,
    onBack: () -> Unit,
    onUpgradeClick: () -> Unit,
    viewModel: PlayerViewModel,
) {
    // Each collect stops while the lifecycle is below STARTED and resumes with the flow's latest
    // value.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val timerState by viewModel.timerState.collectAsStateWithLifecycle()
    val isFavorited by viewModel.isFavorited.collectAsStateWithLifecycle()
    val favoriteSubmitting by viewModel.favoriteSubmitting.collectAsStateWithLifecycle()
    val showSaveCombinationDialog by viewModel.showSaveCombinationDialog.collectAsStateWithLifecycle()
    val saveCombinationLoading by viewModel.saveCombinationLoading.collectAsStateWithLifecycle()
    val playlistSheetLoading by viewModel.playlistSheetLoading.collectAsStateWithLifecycle()
    val playlistSheetRefreshing by viewModel.playlistSheetRefreshing.collectAsStateWithLifecycle()
    val playlistSubmittingId by viewModel.playlistSubmittingId.collectAsStateWithLifecycle()
    val playlistChoices by viewModel.playlistChoices.collectAsStateWithLifecycle()
    val createPlaylistName by viewModel.createPlaylistName.collectAsStateWithLifecycle()
    val activeSheet by viewModel.activeSheet.collectAsStateWithLifecycle()
    val meditationBackgroundSounds by viewModel.meditationBackgroundSounds.collectAsStateWithLifecycle()
    val meditationBackgroundLoading by viewModel.meditationBackgroundLoading.collectAsStateWithLifecycle()
    val selectedMeditationBackgroundId by viewModel.selectedMeditationBackgroundId.collectAsStateWithLifecycle()
    // When this is null, 30 minutes is what the content receives.
    val meditationBackgroundContinueMinutes by viewModel.meditationBackgroundContinueMinutes.collectAsStateWithLifecycle()
    // A noise mix means no meditation or story is set, plus either some tracks or a preset id; for
    // example, contentType null with an empty track list and a preset id still counts as a mix.
    val isNoiseMix = state.contentType == null &&
        (state.whiteNoises.isNotEmpty() || state.presetMixId != null)
    val hasContent = state.contentType != null
    val contentPreviewActive = state.isContentPreviewActive
    val isStory = state.contentType == ContentType.STORY
    val isMeditation = state.contentType == ContentType.MEDITATION
    // Only the first three tracks feed the color, so changing a fourth track's volume leaves the
    // gradient unchanged.
    val topColor = remember(state.whiteNoises) {
        mixTopColorByVolume(state.whiteNoises.take(3))
    }
    val coverRef = remember(
        state.contentCoverResourceId,
        state.contentCoverVersion,
        state.contentCoverUrl,
    ) {
        // There is no reference without a resource id. A missing version becomes 0, and the raw
        // cover URL travels along as rawForLegacy.
        state.contentCoverResourceId?.let {
            ImageResourceRef(
                resourceType = "content_cover",
                resourceId = it,
                version = state.contentCoverVersion ?: 0,
                rawForLegacy = state.contentCoverUrl,
            )
        }
    }
    val bg = remember(
        isStory,
        isMeditation,
        state.contentCoverUrl,
        coverRef,
        topColor,
    ) {
        // Stories and meditations share the Story background. Every other mode, including noise
        // mixes, uses the volume-mixed gradient.
        when {
            !isStory && !isMeditation -> {
                PlayerBackgroundUi.Gradient(topColor)
            }

            else -> {
                // The URL is trimmed and a blank one becomes null, so a cover URL of only spaces
                // falls back to the gradient rather than a Story background.
                val url = state.contentCoverUrl?.trim().orEmpty().ifBlank { null }
                when {
                    url == null -> PlayerBackgroundUi.Gradient(topColor)
                    else -> PlayerBackgroundUi.Story(coverRef, url)
                }
            }
        }
    }
    val headerUi = remember(
        state.contentType,
        state.contentTitle,
        state.contentSubtitle,
        state.presetMixId,
        state.presetMixTitle,
        state.whiteNoises,
        isNoiseMix,
        hasContent,
    ) {
        // Title precedence runs from content, to a titled preset, to an untitled preset, to free
        // tracks, to the white noise default. The `!!` relies on the isNullOrBlank check in the
        // same branch condition.
        val resolvedTitle = when {
            state.contentType != null -> state.contentTitle ?: "正在播放"
            state.presetMixId != null && !state.presetMixTitle.isNullOrBlank() -> state.presetMixTitle!!
            state.presetMixId != null -> "混音"
            state.whiteNoises.isNotEmpty() -> "自由组合"
            else -> "白噪音"
        }
        val resolvedSubtitle = when {
            isNoiseMix -> {
                // Null and blank titles are dropped before take(3). Titles Rain, null, Fire, Wind
                // therefore give "Rain | Fire | Wind".
                val combinations = state.whiteNoises
                    .mapNotNull { track -> track.title?.takeIf { it.isNotBlank() } }
                    .take(3)
                    .joinToString(" | ")
                // If no track has a usable title, the white noise label is used instead of an
                // empty subtitle.
                combinations.ifBlank { "白噪音" }
            }

            else -> state.contentSubtitle ?: "冥想/故事"
        }
        // White header text is used exactly when a meditation or story is loaded.
        PlayerHeaderUi(
            title = resolvedTitle,
            subtitle = resolvedSubtitle,
            useWhiteColor = hasContent,
        )
    }
    val backgroundTitle = remember(
        selectedMeditationBackgroundId,
        meditationBackgroundSounds,
        state.whiteNoises,
    ) {
        // A playing background track matching the selected id wins if its title is non-blank.
        // Otherwise the loaded sound list's display name is used. If neither matches, the result
        // is null.
        state.whiteNoises.firstOrNull {
            it.isBackground && it.soundId == selectedMeditationBackgroundId
        }?.title?.takeIf { it.isNotBlank() }
            ?: meditationBackgroundSounds.firstOrNull {
                it.id == selectedMeditationBackgroundId
            }?.displayName
    }
    // The image comes only from the loaded sound list, so it stays null until that list contains
    // the selected id.
    val backgroundImageRef = remember(
        selectedMeditationBackgroundId,
        meditationBackgroundSounds,
    ) {
        meditationBackgroundSounds.firstOrNull {
            it.id == selectedMeditationBackgroundId
        }?.imageRef
    }
    // Negative inputs clamp to 0. With duration 60000 and position 65000, remaining is -5000
    // coerced to 0, so the content never receives a negative countdown.
    val durationMs = max(0L, state.contentDurationMs)
    val positionMs = max(0L, state.contentPositionMs)
    val remainingMs = (durationMs - positionMs).coerceAtLeast(0L)
    // 冥想/故事正式播放（非试听）时加载背景音列表
    LaunchedEffect(state.contentType, contentPreviewActive) {
        // The effect restarts whenever the content type or preview flag changes. Leaving preview
        // for full playback therefore triggers a load.
        if ((isMeditation || isStory) && !contentPreviewActive) {
            viewModel.loadMeditationBackgroundSounds()
        }
    }

    var secondaryPanelVisible by remember { mutableStateOf(false) }
    // This is kept as a MutableState rather than a delegated var so the content can write the
    // dragging flag directly.
    val dragging = remember { mutableStateOf(false) }
    // The same MutableState goes to the content as showShareSheet, so the content opens the sheet
    // and onDismiss here closes it.
    val shareRequestedState = remember { mutableStateOf(false) }
    var shareRequested by shareRequestedState
    // Reading the flag here makes this composable recompose when the content sets it, which
    // updates the sheet's visibility.
    val shareSheetOpen = shareRequested

    // The hint follows only the background variant, not its color or URL.
    val gradientBarColor = remember(bg) {
        when (bg) {
            is PlayerBackgroundUi.Gradient -> PlayerVisualColors.GradientSystemBarHint
            is PlayerBackgroundUi.Story -> PlayerVisualColors.StorySystemBarHint
        }
    }
    // Without content, the bar color matches the mixed gradient top. With content, a fixed hint is
    // used.
    val contentBarColor = remember(hasContent, topColor) {
        if (hasContent) {
            PlayerVisualColors.ContentSystemBarHint
        } else {
            topColor
        }
    }
    // Remembering on both colors means a new SystemBarState is built only when one of them
    // changes.
    val systemBarState = remember(contentBarColor, gradientBarColor) {
        SystemBarState.fromBackgrounds(
            contentBarColor,
            gradientBarColor,
            Color.Transparent,
        )
    }
    RememberSystemBarStyle(systemBarState)

    // 播放层隐藏时向下滑出
    AnimatedVisibility(
        visible = !hidden,
        enter = EnterTransition.None,
        exit = slideOutVertically(
            animationSpec = tween(
                durationMillis = 320,
                easing = FastOutSlowInEasing,
            ),
            targetOffsetY = { it },
        ),
    ) {
        // The content reads the State objects itself, so it recomposes when they change.
        PlayerScreenAnimatedContent(
            backgroundUi = bg,
            isMixMode = isNoiseMix,
            viewModel = viewModel,
            isContentPreview = contentPreviewActive,
            headerUi = headerUi,
            dragging = dragging,
            position = positionMs,
            duration = durationMs,
            onUpgradeClick = onUpgradeClick,
            remaining = remainingMs,
            isContentMode = hasContent,
            isMeditation = isMeditation,
            isStory = isStory,
            meditationBackgroundName = backgroundTitle,
            meditationBackgroundImageRef = backgroundImageRef,
            playbackUiState = rememberUpdatedState(state),
            onBack = onBack,
            showShareSheet = shareRequestedState,
            favoritedState = rememberUpdatedState(isFavorited),
            favoriteSubmittingState = rememberUpdatedState(favoriteSubmitting),
            saveCombinationLoadingState = rememberUpdatedState(saveCombinationLoading),
            timerState = rememberUpdatedState(timerState),
            meditationBackgroundLoadingState = rememberUpdatedState(meditationBackgroundLoading),
            activeSheetState = rememberUpdatedState(activeSheet),
            playlistSheetLoadingState = rememberUpdatedState(playlistSheetLoading),
            playlistSheetRefreshingState = rememberUpdatedState(playlistSheetRefreshing),
            playlistSubmittingIdState = rememberUpdatedState(playlistSubmittingId),
            playlistChoicesState = rememberUpdatedState(playlistChoices),
            meditationBackgroundSoundsState = rememberUpdatedState(meditationBackgroundSounds),
            selectedMeditationBackgroundIdState = rememberUpdatedState(selectedMeditationBackgroundId),
            meditationBackgroundContinueMinutesState = rememberUpdatedState(meditationBackgroundContinueMinutes ?: 30),
            showSaveCombinationDialogState = rememberUpdatedState(showSaveCombinationDialog),
            createPlaylistNameState = rememberUpdatedState(createPlaylistName),
        )(this)
    }

    // 分享封面：先用 contentCoverUrl，为空再回退 presetMixCoverUrl
    WechatShareBottomSheet(
        visible = shareSheetOpen,
        title = headerUi.title,
        description = headerUi.subtitle,
        coverImageRef = coverRef,
        coverUrl = state.contentCoverUrl ?: state.presetMixCoverUrl,
        onDismiss = { shareRequested = false },
    )
}

/**
 * Gives a 48dp touch area around a 24dp icon with no ripple. When disabled, the click is ignored
 * and the tint drops to 45% alpha.
 */
@Composable
internal fun PlayerTopActionIcon(
    icon: Int,
    contentDescription: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Remembered so the clickable keeps one interaction source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(48.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        AppIcon(
            resId = icon,
            contentDescription = contentDescription,
            size = 24.dp,
            tint = PlayerVisualColors.OnMedia.copy(alpha = if (enabled) 1f else 0.45f),
        )
    }
}

/**
 * The weighted mix uses only tracks that are playing, have a non-blank hex and have a volume above
 * 0. Hex values that fail to parse are dropped by mapNotNull. Each weight is the volume clamped to
 * 0..1, so a volume of 1.4 counts as 1. FallbackAccent is passed as the fallback color.
 */
private fun mixTopColorByVolume(tracks: List<WhiteNoiseTrack>): Color {
    return mixColorsWeighted(
        tracks
            .asSequence()
            .filter { track ->
                track.isPlaying &&
                    track.colorHex?.isNotBlank() == true &&
                    track.volume > 0f
            }
            .mapNotNull { track ->
                parseHexColorOrNull(track.colorHex)
                    ?.let { color -> color to track.volume.coerceIn(0f, 1f) }
            }
            .toList(),
        fallback = PlayerVisualColors.FallbackAccent,
    )
}
