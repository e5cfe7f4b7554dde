package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.core.network.dto.ResourcePlayInfoDto
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest

import java.util.Locale

/**
 * The audio content type numbering differs from the target type numbering. Meditation is 1 here
 * but 2 as a target type, so the two sets must not be mixed.
 */
private const val AUDIO_CONTENT_TYPE_MEDITATION = 1
private const val AUDIO_CONTENT_TYPE_STORY = 2
private const val END_REASON_WAKE_ALARM = "WAKE_ALARM"
private const val TAG = "SleepSessionManager"
/**
 * These target type values are also stored as SleepSessionEntity.contentType and are mapped back
 * to kinds in toLaunchRequest.
 */
private const val TARGET_TYPE_AUDIO = 4
private const val TARGET_TYPE_COMBINATION_SOUND = 1
private const val TARGET_TYPE_FREE_MIX = 6
private const val TARGET_TYPE_MEDITATION = 2
private const val TARGET_TYPE_STORY = 3
private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5

internal fun PlaybackUiState.toRuntimePlaybackSnapshot(base: SleepLaunchRequest?): RuntimePlaybackSnapshot {
    if (hasUsableAssistantPlayback() && base != null) {
        val request = toSleepLaunchRequest(base)
        // Pipe-separated signature used to detect changes of the running playback.
        val signature = StringBuilder()
            .append(request.assistantKind?.name ?: "").append('|')
            .append(request.recommendTargetType ?: 0).append('|')
            .append(request.recommendContentId ?: 0L).append('|')
            .append(request.title ?: "").append('|')
            .append(request.subtitle ?: "").append('|')
            .append(request.cover ?: "").append('|')
            .append(request.coverResourceType ?: "").append('|')
            .append(request.coverResourceId ?: 0L).append('|')
            .append(request.coverVersion ?: 0).append('|')
            .append(request.audioUrl ?: "").append('|')
            .append(request.mixTrackSnapshotJson ?: "").append('|')
            .append(isAnyPlaying)
            .toString()
        // isAnyPlaying is part of the signature, so pausing or resuming the same content changes
        // it.
        return RuntimePlaybackSnapshot(true, isAnyPlaying, request, signature)
    }
    // The "none" signature is used whenever there is no usable playback or no base request, even
    // if playback exists.
    return RuntimePlaybackSnapshot(false, false, null, "none")
}

internal fun SleepLaunchRequest.resolvedTargetType(): Int? = when (assistantKind) {
    SleepAssistantContentKind.Mix ->
        if (recommendTargetType == TARGET_TYPE_USER_COMBINATION_SOUND) TARGET_TYPE_USER_COMBINATION_SOUND
        else TARGET_TYPE_COMBINATION_SOUND
    SleepAssistantContentKind.Meditation -> TARGET_TYPE_MEDITATION
    SleepAssistantContentKind.Story -> TARGET_TYPE_STORY
    // An explicit recommended type is kept for audio; 4 is used only when it is absent.
    SleepAssistantContentKind.Audio -> recommendTargetType ?: TARGET_TYPE_AUDIO
    // Only a free mix counts as a white-noise target.
    SleepAssistantContentKind.WhiteNoise -> recommendTargetType?.takeIf { it == TARGET_TYPE_FREE_MIX }
    // With no kind, the stored type is returned as is, which may be null.
    null -> recommendTargetType
}

internal fun ContentType.toTargetType(): Int = when (this) {
    ContentType.MEDITATION -> TARGET_TYPE_MEDITATION
    ContentType.STORY -> TARGET_TYPE_STORY
}

internal fun ContentType.toDbAudioContentType(): Int = when (this) {
    ContentType.MEDITATION -> AUDIO_CONTENT_TYPE_MEDITATION
    ContentType.STORY -> AUDIO_CONTENT_TYPE_STORY
}

internal fun ContentType.toAssistantKind(): SleepAssistantContentKind = when (this) {
    ContentType.MEDITATION -> SleepAssistantContentKind.Meditation
    ContentType.STORY -> SleepAssistantContentKind.Story
}

internal fun ContentType.defaultTitle(): String = when (this) {
    ContentType.MEDITATION -> "\u51a5\u60f3"
    ContentType.STORY -> "\u7761\u524d\u6545\u4e8b"
}

internal fun Int?.toContentTypeOrNull(): ContentType? = when (this) {
    AUDIO_CONTENT_TYPE_MEDITATION -> ContentType.MEDITATION
    AUDIO_CONTENT_TYPE_STORY -> ContentType.STORY
    else -> null
}

/**
 * Null, empty and whitespace-only input all give null.
 */
internal fun String?.trimOrNull(): String? = this?.trim()?.takeIf { it.isNotBlank() }

internal fun String.isDirectlyLoadableImageUri(): Boolean {
    // The scheme match ignores case after trimming. Relative paths and bare ids return false.
    val value = trim()
    return value.startsWith("http://", ignoreCase = true) ||
        value.startsWith("https://", ignoreCase = true) ||
        value.startsWith("file://", ignoreCase = true) ||
        value.startsWith("content://", ignoreCase = true) ||
        value.startsWith("android.resource://", ignoreCase = true)
}

/**
 * This returns null instead of truncating. For example, 3_000_000_000L gives null and 42L gives
 * 42.
 */
internal fun Long.toIntOrNull(): Int? =
    if (this in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()) toInt() else null

internal fun SleepSessionEntity.toLaunchRequest(): SleepLaunchRequest {
    // Only the exact string "Nap" selects nap mode; any other or differently cased value falls
    // back to sleep.
    val launchMode = if (mode == "Nap") SleepLaunchMode.Nap else SleepLaunchMode.Sleep
    val kind = when (contentType) {
        TARGET_TYPE_COMBINATION_SOUND, TARGET_TYPE_USER_COMBINATION_SOUND -> SleepAssistantContentKind.Mix
        TARGET_TYPE_FREE_MIX -> SleepAssistantContentKind.WhiteNoise
        TARGET_TYPE_MEDITATION -> SleepAssistantContentKind.Meditation
        TARGET_TYPE_STORY -> SleepAssistantContentKind.Story
        TARGET_TYPE_AUDIO -> SleepAssistantContentKind.Audio
        else -> null
    }
    return SleepLaunchRequest(
        launchMode,
        alarmEnabled,
        alarmHour24,
        alarmMinute,
        napMinutes,
        null,
        contentType,
        contentId,
        kind,
        contentTitle,
        null,
        null,
        null,
        null,
        null,
        null,
        mixTrackSnapshotJson
    )
}

/**
 * Blank URLs or snapshot strings do not count as a target.
 */
internal fun SleepLaunchRequest.hasAssistantPlaybackTarget(): Boolean =
    assistantKind != null ||
        recommendTargetType != null ||
        recommendContentId != null ||
        !audioUrl.isNullOrBlank() ||
        !mixTrackSnapshotJson.isNullOrBlank()

internal fun PlaybackUiState.hasUsableAssistantPlayback(): Boolean =
    isContentActive || isContentPlaying || whiteNoises.isNotEmpty() || presetMixId != null

internal fun PlaybackUiState.toSleepLaunchRequest(base: SleepLaunchRequest): SleepLaunchRequest {
    // Branch order sets precedence: playing content wins over a preset mix, a preset mix over
    // loose white-noise tracks, and paused but active content comes last. With none of these, base
    // is returned unchanged.
    if (isContentPlaying && contentId != null && contentType != null) {
        return toContentSleepLaunchRequest(base)
    }

    if (presetMixId != null) {
        return base.copy(
            base.mode,
            base.alarmEnabled,
            base.alarmHour24,
            base.alarmMinute,
            base.napMinutes,
            null,
            recommendTargetType = presetMixTargetType ?: TARGET_TYPE_COMBINATION_SOUND,
            recommendContentId = presetMixId,
            assistantKind = SleepAssistantContentKind.Mix,
            title = presetMixTitle?.takeIf { it.isNotBlank() } ?: base.title ?: "\u52a9\u7720\u7ec4\u5408",
            subtitle = buildWhiteNoiseSubtitle().takeIf { it.isNotBlank() } ?: base.subtitle
                ?: "\u5f53\u524d\u6b63\u5728\u64ad\u653e",
            cover = presetMixCoverUrl,
            coverResourceType = if (presetMixId!! > 0L) "combination_cover" else null,
            coverResourceId = presetMixId,
            coverVersion = null,
            audioUrl = null,
            mixTrackSnapshotJson = SleepMixTrackSnapshotCodec.encode(whiteNoises)
        )
    }

    if (whiteNoises.isNotEmpty()) {
        // The first playing track is preferred, else the first track. It supplies the content id
        // and audio URL even when several tracks play.
        val track = whiteNoises.firstOrNull { it.isPlaying } ?: whiteNoises.firstOrNull()
        // Prefer the number of playing tracks; fall back to all tracks when none is playing.
        val trackCount = whiteNoises.count { it.isPlaying }.takeIf { it > 0 } ?: whiteNoises.size
        val title = if (trackCount > 1) {
            "\u81ea\u7531\u7ec4\u5408"
        } else {
            track?.title?.takeIf { it.isNotBlank() } ?: "\u767d\u566a\u97f3"
        }
        return base.copy(
            base.mode,
            base.alarmEnabled,
            base.alarmHour24,
            base.alarmMinute,
            base.napMinutes,
            null,
            recommendTargetType = if (trackCount > 1) TARGET_TYPE_FREE_MIX else TARGET_TYPE_AUDIO,
            recommendContentId = track?.soundId,
            assistantKind = SleepAssistantContentKind.WhiteNoise,
            title = title,
            subtitle = buildWhiteNoiseSubtitle().takeIf { it.isNotBlank() } ?: "\u5f53\u524d\u6b63\u5728\u64ad\u653e",
            cover = null,
            coverResourceType = null,
            coverResourceId = null,
            coverVersion = null,
            audioUrl = track?.uri?.toString(),
            mixTrackSnapshotJson = SleepMixTrackSnapshotCodec.encode(whiteNoises)
        )
    }

    if (isContentActive && contentId != null && contentType != null) {
        return toContentSleepLaunchRequest(base)
    }
    return base
}

private fun PlaybackUiState.toContentSleepLaunchRequest(base: SleepLaunchRequest): SleepLaunchRequest {
    // If either the type or the id is missing, base is returned unchanged rather than a partial
    // content request.
    val type = contentType ?: return base
    val id = contentId ?: return base
    return base.copy(
        base.mode,
        base.alarmEnabled,
        base.alarmHour24,
        base.alarmMinute,
        base.napMinutes,
        null,
        recommendTargetType = type.toTargetType(),
        recommendContentId = id,
        assistantKind = type.toAssistantKind(),
        title = contentTitle?.takeIf { it.isNotBlank() } ?: base.title,
        subtitle = contentSubtitle?.takeIf { it.isNotBlank() } ?: base.subtitle,
        cover = contentCoverUrl,
        coverResourceType = if ((contentCoverResourceId ?: 0L) > 0L) "content_cover" else null,
        coverResourceId = contentCoverResourceId,
        coverVersion = contentCoverVersion,
        audioUrl = contentUri?.toString(),
        mixTrackSnapshotJson = null
    )
}

// Joins the titles of at most three white-noise tracks.
private fun PlaybackUiState.buildWhiteNoiseSubtitle(): String =
    whiteNoises
        .mapNotNull { track -> track.title?.trim()?.takeIf { it.isNotBlank() } }
        .take(3)
        .joinToString(" \u00b7 ")

internal fun ResourcePlayInfoDto.isPreviewPlayback(): Boolean {
    val normalizedPlayType = playType?.trim()?.lowercase(Locale.ROOT)
    val normalizedGrantedBy = grantedBy?.trim()?.lowercase(Locale.ROOT)
    // Either field equal to "preview", ignoring case and surrounding spaces, marks a preview.
    // Otherwise a preview needs a VIP-only resource with a positive trial length.
    if (normalizedPlayType == "preview" || normalizedGrantedBy == "preview") {
        return true
    }
    return requiresVip == true && (trialSeconds ?: 0) > 0
}

// Trial length is clamped to the range of 1 to 300 seconds.
internal fun ResourcePlayInfoDto.previewSecondsOrNull(): Int? =
    trialSeconds?.takeIf { it > 0 }?.coerceIn(1, 300)
