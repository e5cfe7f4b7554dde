package com.jalvirix.rumian.app.bottomplayer

import androidx.compose.ui.text.AnnotatedString
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack

/**
 * Copies the fields the bottom player reads, so unrelated playback changes (position, queue,
 * loading flags) compare equal and are dropped by distinctUntilChanged.
 */
internal fun PlaybackUiState.toBottomPlayerPlaybackSnapshot(): BottomPlayerPlaybackSnapshot =
    BottomPlayerPlaybackSnapshot(
        whiteNoises = whiteNoises,
        presetMixId = presetMixId,
        presetMixTitle = presetMixTitle,
        presetMixCoverUrl = presetMixCoverUrl,
        presetMixTargetType = presetMixTargetType,
        presetMixRecipe = presetMixRecipe,
        contentType = contentType,
        contentId = contentId,
        contentTitle = contentTitle,
        contentSubtitle = contentSubtitle,
        contentCoverUrl = contentCoverUrl,
        isContentPlaying = isContentPlaying,
    )

/**
 * Tracks not marked as background lead. If every track is background, they lead only while no
 * content is active, so a story with background sound is shown as the story.
 */
internal fun BottomPlayerPlaybackSnapshot.primaryWhiteNoiseTracks(): List<WhiteNoiseTrack> {
    val explicitForeground = whiteNoises.filterNot { it.isBackground }
    if (explicitForeground.isNotEmpty()) return explicitForeground
    return if (isContentActive) emptyList() else whiteNoises
}

/**
 * The player is shown while white noise or content is active. Route type and id follow the same
 * rule as the playback notification: primary white noise opens its mix (user_mix for target type
 * 5, free_mix without a preset mix), otherwise the content opens as meditation or story.
 */
internal fun BottomPlayerPlaybackSnapshot.toBottomPlayerState(
    presetMixCoverVersion: Int?,
    contentCoverUrl: String?,
    contentResourceId: Long?,
    contentCoverVersion: Int?,
): BottomPlayerState {
    val primary = primaryWhiteNoiseTracks()
    val isWhiteNoisePrimary = primary.isNotEmpty()
    val isContentPrimary = !isWhiteNoisePrimary && isContentActive
    if (!isWhiteNoisePrimary && !isContentPrimary) return BottomPlayerState()

    val routeType = when {
        isContentPrimary && contentType == ContentType.MEDITATION -> "meditation"
        isContentPrimary -> "story"
        presetMixId != null && presetMixTargetType == 5 -> "user_mix"
        presetMixId != null -> "mix"
        else -> "free_mix"
    }
    val routeId = if (isContentPrimary) contentId ?: 0L else presetMixId ?: 0L
    // Titles of playing tracks come first, at most three joined, e.g. "A · B · C".
    val trackTitles = primary.filter { it.isPlaying }
        .mapNotNull { it.title?.trim()?.takeIf(String::isNotBlank) }
        .ifEmpty { primary.mapNotNull { it.title?.trim()?.takeIf(String::isNotBlank) } }
        .take(3)
        .joinToString(" · ")
    val title = when {
        isContentPrimary -> contentTitle?.trim().orEmpty()
        presetMixId != null && !presetMixTitle.isNullOrBlank() -> presetMixTitle.trim()
        else -> trackTitles
    }
    val subtitle = when {
        isContentPrimary -> contentSubtitle?.trim().orEmpty()
        presetMixId != null -> "白噪音混音"
        else -> trackTitles
    }
    return BottomPlayerState(
        isVisible = true,
        routeType = routeType,
        routeId = routeId,
        presetMixCoverUrl = if (isWhiteNoisePrimary) presetMixCoverUrl else null,
        presetMixTitle = presetMixTitle,
        presetMixCoverVersion = presetMixCoverVersion,
        contentCoverUrl = if (isContentPrimary) contentCoverUrl ?: this.contentCoverUrl else null,
        contentCoverResourceId = contentResourceId,
        contentCoverVersion = contentCoverVersion,
        title = title,
        subtitle = AnnotatedString(subtitle),
        isAnyPlaying = isContentPlaying || whiteNoises.any { it.isPlaying },
        whiteNoises = whiteNoises,
        mixResetRecipe = presetMixRecipe,
        contentType = contentType,
        contentId = contentId,
        isContentPlaying = isContentPlaying,
    )
}
