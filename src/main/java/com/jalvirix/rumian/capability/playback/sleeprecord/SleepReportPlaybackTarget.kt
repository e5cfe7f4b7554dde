/*
 * Turns the current playback UI state into one SleepReportPlaybackTarget record, or null when
 * nothing qualifies. Foreground white noise takes priority: content is only reported when no
 * white-noise track is playing outside background or preview mode. White noise splits into a
 * preset-mix branch and a free-mix or single-sound branch. Both branches share the same title, key
 * and volume helpers. Only the first three tracks fill the numbered slot fields, but the mix key
 * covers every active track.
 */
package com.jalvirix.rumian.capability.playback.sleeprecord

import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import kotlin.math.roundToInt

/**
 * Flat record with up to three numbered sound slots, filled in track order and left null when
 * unused. The content fields stay null for white noise, and the sound fields stay null for
 * content.
 */
data class SleepReportPlaybackTarget(
    val itemKey: String,
    val targetType: Int,
    val targetId: Long? = null,
    val contentType: Int? = null,
    val title: String,
    val subtitle: String? = null,
    val cover: String? = null,
    val brief: String? = null,
    val mixKey: String? = null,
    val iconCode1: String? = null,
    val iconCode2: String? = null,
    val iconCode3: String? = null,
    val colorHex1: String? = null,
    val colorHex2: String? = null,
    val colorHex3: String? = null,
    val soundName1: String? = null,
    val soundName2: String? = null,
    val soundName3: String? = null,
    val sound1Id: Long? = null,
    val sound1Volume: Int? = null,
    val sound2Id: Long? = null,
    val sound2Volume: Int? = null,
    val sound3Id: Long? = null,
    val sound3Volume: Int? = null,
    val lastProgressSec: Int? = null,
    val durationSec: Int? = null,
)

fun PlaybackUiState.toSleepReportPlaybackTarget(): SleepReportPlaybackTarget? {
    /**
     * A track counts only if it is playing and is neither background nor preview, so a background
     * noise never hides the content that is playing.
     */
    val activeWhiteNoises = whiteNoises.filter { it.isPlaying && !it.isBackground && !it.isPreview }
    if (activeWhiteNoises.isNotEmpty()) {
        return toWhiteNoisePlaybackTarget(activeWhiteNoises)
    }
    return toContentPlaybackTarget()
}

private fun PlaybackUiState.toContentPlaybackTarget(): SleepReportPlaybackTarget? {
    // All three flags must agree, and both id and type must be non-null, otherwise no content
    // target is produced.
    if (!isContentPlaying || !isContentActive || isContentPreview) return null
    val contentId = contentId ?: return null
    val type = contentType ?: return null
    // A positive cover resource id takes the place of the content id.
    val coverResourceId = contentCoverResourceId?.takeIf { it > 0L } ?: contentId
    // These when expressions have no else branch, so adding a ContentType value makes the compiler
    // demand a mapping here and below.
    val targetType = when (type) {
        ContentType.MEDITATION -> TARGET_TYPE_MEDITATION
        ContentType.STORY -> TARGET_TYPE_STORY
    }
    val audioContentType = when (type) {
        ContentType.MEDITATION -> AUDIO_CONTENT_TYPE_MEDITATION
        ContentType.STORY -> AUDIO_CONTENT_TYPE_STORY
    }
    // For example, a meditation with cover resource 42 gets the item key "content:1:42" and
    // targetType 2.
    return SleepReportPlaybackTarget(
        itemKey = "content:$audioContentType:$coverResourceId",
        targetType = targetType,
        targetId = coverResourceId,
        contentType = audioContentType,
        title = contentTitle?.trim()?.takeIf { it.isNotBlank() }
            ?: contentSubtitle?.trim()?.takeIf { it.isNotBlank() }
            ?: displayTitle,
        subtitle = contentSubtitle?.trim()?.takeIf { it.isNotBlank() },
        cover = contentCoverUrl?.trim()?.takeIf { it.isNotBlank() },
        brief = when (type) {
            ContentType.MEDITATION -> "冥想音频"
            ContentType.STORY -> "睡眠故事"
        },
        lastProgressSec = (contentPositionMs / 1000L).toInt().coerceAtLeast(0),
        durationSec = (contentDurationMs / 1000L).toInt().takeIf { it > 0 },
    )
}

private fun PlaybackUiState.toWhiteNoisePlaybackTarget(activeWhiteNoises: List<WhiteNoiseTrack>): SleepReportPlaybackTarget? {
    // Keeps the later first() call from throwing when the function is called with an empty list.
    if (activeWhiteNoises.isEmpty()) return null
    // Holds at most three tracks, kept in the same order as whiteNoises.
    val top = activeWhiteNoises.take(MAX_SOUND_SNAPSHOT_COUNT)
    // A preset mix id makes the whole selection report as that preset, whatever sounds are
    // playing. The type defaults to 1 when presetMixTargetType is null, and type 5 only changes
    // the brief label.
    if (presetMixId != null) {
        val targetType = presetMixTargetType ?: TARGET_TYPE_COMBINATION_SOUND
        return SleepReportPlaybackTarget(
            itemKey = "mix:$targetType:$presetMixId",
            targetType = targetType,
            targetId = presetMixId,
            title = presetMixTitle?.trim()?.takeIf { it.isNotBlank() } ?: top.toDisplayTitle("助眠组合"),
            subtitle = top.toDisplayTitle("白噪音组合"),
            cover = presetMixCoverUrl?.trim()?.takeIf { it.isNotBlank() },
            brief = if (targetType == TARGET_TYPE_USER_COMBINATION_SOUND) "我的组合" else "助眠组合",
            mixKey = activeWhiteNoises.toMixKey(),
            iconCode1 = top.getOrNull(0)?.iconCode,
            iconCode2 = top.getOrNull(1)?.iconCode,
            iconCode3 = top.getOrNull(2)?.iconCode,
            colorHex1 = top.getOrNull(0)?.colorHex,
            colorHex2 = top.getOrNull(1)?.colorHex,
            colorHex3 = top.getOrNull(2)?.colorHex,
            soundName1 = top.getOrNull(0)?.title,
            soundName2 = top.getOrNull(1)?.title,
            soundName3 = top.getOrNull(2)?.title,
            sound1Id = top.getOrNull(0)?.soundId,
            sound1Volume = top.getOrNull(0)?.volumePercent(),
            sound2Id = top.getOrNull(1)?.soundId,
            sound2Volume = top.getOrNull(1)?.volumePercent(),
            sound3Id = top.getOrNull(2)?.soundId,
            sound3Volume = top.getOrNull(2)?.volumePercent(),
        )
    }

    // Safe because of the empty-list guard above.
    val first = activeWhiteNoises.first()
    // One track is keyed by its soundId, two or more by their ids; either way it is a temporary mix
    // with no targetId.
    val isMix = activeWhiteNoises.size > 1
    // A single sound is reported as a temporary sound mix too; type 4 means an audio elsewhere.
    val targetType = TARGET_TYPE_TEMP_SOUND_MIX
    val displayLabel = if (isMix) {
        top.toDisplayTitle("自由组合")
    } else {
        first.title?.trim()?.takeIf { it.isNotBlank() } ?: "白噪音"
    }
    return SleepReportPlaybackTarget(
        itemKey = if (isMix) "free_mix:${activeWhiteNoises.toMixIdentityKey()}" else "sound:${first.soundId}",
        targetType = targetType,
        targetId = null,
        title = displayLabel,
        subtitle = if (isMix) "自由组合" else "白噪音",
        brief = if (isMix) "自由组合" else "白噪音",
        mixKey = activeWhiteNoises.toMixKey(),
        iconCode1 = top.getOrNull(0)?.iconCode,
        iconCode2 = top.getOrNull(1)?.iconCode,
        iconCode3 = top.getOrNull(2)?.iconCode,
        colorHex1 = top.getOrNull(0)?.colorHex,
        colorHex2 = top.getOrNull(1)?.colorHex,
        colorHex3 = top.getOrNull(2)?.colorHex,
        soundName1 = top.getOrNull(0)?.title,
        soundName2 = top.getOrNull(1)?.title,
        soundName3 = top.getOrNull(2)?.title,
        sound1Id = top.getOrNull(0)?.soundId,
        sound1Volume = top.getOrNull(0)?.volumePercent(),
        sound2Id = top.getOrNull(1)?.soundId,
        sound2Volume = top.getOrNull(1)?.volumePercent(),
        sound3Id = top.getOrNull(2)?.soundId,
        sound3Volume = top.getOrNull(2)?.volumePercent(),
    )
}

/**
 * Trims titles and drops blank ones, joins up to three with " · ", and returns the fallback when
 * no title is left.
 */
private fun List<WhiteNoiseTrack>.toDisplayTitle(fallback: String): String {
    return mapNotNull { it.title?.trim()?.takeIf { title -> title.isNotBlank() } }
        .take(MAX_SOUND_SNAPSHOT_COUNT)
        .joinToString(" · ")
        .takeIf { it.isNotBlank() }
        ?: fallback
}

/**
 * Sorting by soundId makes the same set of sounds give the same key in any order. For example, (5,
 * 0.5) and (2, 1.0) give "2:100|5:50".
 */
private fun List<WhiteNoiseTrack>.toMixKey(): String {
    return sortedBy { it.soundId }
        .joinToString(separator = "|") { "${it.soundId}:${it.volumePercent()}" }
}

private fun List<WhiteNoiseTrack>.toMixIdentityKey(): String {
    return sortedBy { it.soundId }
        .joinToString(separator = "|") { it.soundId.toString() }
}

/**
 * Clamps volume to 0..1, then scales and rounds it: 0.456 becomes 46, and 1.3 becomes 100.
 */
private fun WhiteNoiseTrack.volumePercent(): Int {
    return (volume.coerceIn(0f, 1f) * 100).roundToInt()
}

/**
 * The target type codes are 1, 2, 3, 5 and 6, written into targetType.
 */
private const val TARGET_TYPE_COMBINATION_SOUND = 1

private const val TARGET_TYPE_MEDITATION = 2

private const val TARGET_TYPE_STORY = 3

private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5

private const val TARGET_TYPE_TEMP_SOUND_MIX = 6

/**
 * Matches the three numbered slot groups in the record, so raising it needs new fields to have any
 * effect.
 */
private const val MAX_SOUND_SNAPSHOT_COUNT = 3

/**
 * Audio content codes are numbered apart from target types: a meditation is content type 1 but
 * target type 2.
 */
private const val AUDIO_CONTENT_TYPE_MEDITATION = 1

private const val AUDIO_CONTENT_TYPE_STORY = 2
