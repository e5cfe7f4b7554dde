package com.jalvirix.rumian.capability.playback.sleeprecord

import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import kotlin.math.roundToInt

/**
 * An active white-noise track takes precedence over meditation or story content, even if content
 * is playing too. Background and preview tracks never count as active.
 */
fun PlaybackUiState.toSleepReportPlaybackTarget(): SleepReportPlaybackTarget? {
    val activeWhiteNoises = whiteNoises.filter { it.isPlaying && !it.isBackground && !it.isPreview }
    if (activeWhiteNoises.isNotEmpty()) {
        return toWhiteNoisePlaybackTarget(activeWhiteNoises)
    }
    return toContentPlaybackTarget()
}

private fun PlaybackUiState.toContentPlaybackTarget(): SleepReportPlaybackTarget? {
    // Content counts only while it is playing, active and not a preview.
    if (!isContentPlaying || !isContentActive || isContentPreview) return null
    val contentId = contentId ?: return null
    val type = contentType ?: return null
    // A positive cover resource id takes the place of the content id.
    val coverResourceId = contentCoverResourceId?.takeIf { it > 0L } ?: contentId
    val targetType = when (type) {
        ContentType.MEDITATION -> TARGET_TYPE_MEDITATION
        ContentType.STORY -> TARGET_TYPE_STORY
    }
    val audioContentType = when (type) {
        ContentType.MEDITATION -> AUDIO_CONTENT_TYPE_MEDITATION
        ContentType.STORY -> AUDIO_CONTENT_TYPE_STORY
    }
    // Milliseconds floor to seconds, so 1999 ms gives 1. A duration under one second becomes null
    // instead of 0.
    return SleepReportPlaybackTarget(
        targetKey = "content:$audioContentType:$coverResourceId",
        targetType = targetType,
        targetId = coverResourceId,
        audioContentType = audioContentType,
        displayLabel = contentTitle?.trim()?.takeIf { it.isNotBlank() }
            ?: contentSubtitle?.trim()?.takeIf { it.isNotBlank() }
            ?: displayTitle,
        cardTitle = contentSubtitle?.trim()?.takeIf { it.isNotBlank() },
        coverUrl = contentCoverUrl?.trim()?.takeIf { it.isNotBlank() },
        subTitle = when (type) {
            ContentType.MEDITATION -> "冥想音频"
            ContentType.STORY -> "睡眠故事"
        },
        positionSec = (contentPositionMs / 1000L).toInt().coerceAtLeast(0),
        durationSec = (contentDurationMs / 1000L).toInt().takeIf { it > 0 },
    )
}

private fun PlaybackUiState.toWhiteNoisePlaybackTarget(activeWhiteNoises: List<WhiteNoiseTrack>): SleepReportPlaybackTarget? {
    if (activeWhiteNoises.isEmpty()) return null
    // Only the first three tracks fill the sound slots, but mixKey below is built from every
    // active track.
    val top = activeWhiteNoises.take(MAX_SOUND_SNAPSHOT_COUNT)
    // A preset mix id wins over the single-sound versus free-mix split below.
    if (presetMixId != null) {
        // A missing preset type falls back to the combination type.
        val targetType = presetMixTargetType ?: TARGET_TYPE_COMBINATION_SOUND
        return SleepReportPlaybackTarget(
            targetKey = "mix:$targetType:$presetMixId",
            targetType = targetType,
            targetId = presetMixId,
            displayLabel = presetMixTitle?.trim()?.takeIf { it.isNotBlank() } ?: top.toDisplayTitle("助眠组合"),
            cardTitle = top.toDisplayTitle("白噪音组合"),
            coverUrl = presetMixCoverUrl?.trim()?.takeIf { it.isNotBlank() },
            subTitle = if (targetType == TARGET_TYPE_USER_COMBINATION_SOUND) "我的组合" else "助眠组合",
            mixKey = activeWhiteNoises.toMixKey(),
            sound1IconCode = top.getOrNull(0)?.iconCode,
            sound2IconCode = top.getOrNull(1)?.iconCode,
            sound3IconCode = top.getOrNull(2)?.iconCode,
            sound1Color = top.getOrNull(0)?.colorHex,
            sound2Color = top.getOrNull(1)?.colorHex,
            sound3Color = top.getOrNull(2)?.colorHex,
            sound1Name = top.getOrNull(0)?.title,
            sound2Name = top.getOrNull(1)?.title,
            sound3Name = top.getOrNull(2)?.title,
            sound1Id = top.getOrNull(0)?.soundId,
            sound1VolumePct = top.getOrNull(0)?.volumePercent(),
            sound2Id = top.getOrNull(1)?.soundId,
            sound2VolumePct = top.getOrNull(1)?.volumePercent(),
            sound3Id = top.getOrNull(2)?.soundId,
            sound3VolumePct = top.getOrNull(2)?.volumePercent(),
        )
    }

    val first = activeWhiteNoises.first()
    // One track is a plain white noise keyed by its soundId. Two or more form a temporary mix with
    // no targetId.
    val isMix = activeWhiteNoises.size > 1
    val targetType = if (isMix) TARGET_TYPE_TEMP_SOUND_MIX else TARGET_TYPE_WHITE_NOISE
    val displayLabel = if (isMix) {
        top.toDisplayTitle("自由组合")
    } else {
        first.title?.trim()?.takeIf { it.isNotBlank() } ?: "白噪音"
    }
    return SleepReportPlaybackTarget(
        targetKey = if (isMix) "free_mix:${activeWhiteNoises.toMixIdentityKey()}" else "sound:${first.soundId}",
        targetType = targetType,
        targetId = if (isMix) null else first.soundId,
        displayLabel = displayLabel,
        cardTitle = if (isMix) "自由组合" else "白噪音",
        subTitle = if (isMix) "自由组合" else "白噪音",
        mixKey = if (isMix) activeWhiteNoises.toMixKey() else null,
        sound1IconCode = top.getOrNull(0)?.iconCode,
        sound2IconCode = top.getOrNull(1)?.iconCode,
        sound3IconCode = top.getOrNull(2)?.iconCode,
        sound1Color = top.getOrNull(0)?.colorHex,
        sound2Color = top.getOrNull(1)?.colorHex,
        sound3Color = top.getOrNull(2)?.colorHex,
        sound1Name = top.getOrNull(0)?.title,
        sound2Name = top.getOrNull(1)?.title,
        sound3Name = top.getOrNull(2)?.title,
        sound1Id = top.getOrNull(0)?.soundId,
        sound1VolumePct = top.getOrNull(0)?.volumePercent(),
        sound2Id = top.getOrNull(1)?.soundId,
        sound2VolumePct = top.getOrNull(1)?.volumePercent(),
        sound3Id = top.getOrNull(2)?.soundId,
        sound3VolumePct = top.getOrNull(2)?.volumePercent(),
    )
}

private fun List<WhiteNoiseTrack>.toDisplayTitle(fallback: String): String {
    // Blank titles are skipped, so the label joins up to three non-blank names and uses the
    // fallback when none remain.
    return mapNotNull { it.title?.trim()?.takeIf { title -> title.isNotBlank() } }
        .take(MAX_SOUND_SNAPSHOT_COUNT)
        .joinToString(" · ")
        .takeIf { it.isNotBlank() }
        ?: fallback
}

private fun List<WhiteNoiseTrack>.toMixKey(): String {
    // Sorting by soundId makes the key independent of play order. For example, tracks 7 at 0.5 and
    // 3 at 0.25 give "3:25|7:50".
    return sortedBy { it.soundId }
        .joinToString(separator = "|") { "${it.soundId}:${it.volumePercent()}" }
}

/**
 * Leaves out volume, so changing a track's volume keeps the same free-mix targetKey.
 */
private fun List<WhiteNoiseTrack>.toMixIdentityKey(): String {
    return sortedBy { it.soundId }
        .joinToString(separator = "|") { it.soundId.toString() }
}

private fun WhiteNoiseTrack.volumePercent(): Int {
    // Clamps volume to 0..1 before scaling, so 1.2 gives 100 and 0.456 rounds to 46.
    return (volume.coerceIn(0f, 1f) * 100).roundToInt()
}

private const val TARGET_TYPE_COMBINATION_SOUND = 1

private const val TARGET_TYPE_MEDITATION = 2

private const val TARGET_TYPE_STORY = 3

private const val TARGET_TYPE_WHITE_NOISE = 4

private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5

private const val TARGET_TYPE_TEMP_SOUND_MIX = 6

private const val MAX_SOUND_SNAPSHOT_COUNT = 3

private const val AUDIO_CONTENT_TYPE_MEDITATION = 1

private const val AUDIO_CONTENT_TYPE_STORY = 2
