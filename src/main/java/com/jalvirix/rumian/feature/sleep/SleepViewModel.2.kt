package com.jalvirix.rumian.feature.sleep

import com.jalvirix.rumian.capability.alarm.NapDurationPolicy
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettings
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.abs

private const val NOISE_DISPLAY_INTERVAL_MS = 650L

private const val NOISE_DISPLAY_MAX_STEP = 5

// 中文注释：只提取睡眠页展示需要的播放字段。
internal fun PlaybackUiState.toSleepPlaybackUiSnapshot(): SleepPlaybackUiSnapshot {
    return SleepPlaybackUiSnapshot(
        whiteNoises = whiteNoises,
        presetMixId = presetMixId,
        presetMixTitle = presetMixTitle,
        presetMixCoverUrl = presetMixCoverUrl,
        presetMixTargetType = presetMixTargetType,
        contentType = contentType,
        contentId = contentId,
        contentTitle = contentTitle,
        contentCoverUrl = contentCoverUrl,
        contentCoverResourceId = contentCoverResourceId,
        contentCoverVersion = contentCoverVersion,
        isContentPlaying = isContentPlaying,
    )
}

// 中文注释：每次只小幅追赶真实值，减少突兀跳变。
internal fun smoothDisplayNoiseDb(displayDb: Int, targetDb: Int): Int {
    // Both values are clamped to 0..140 dB first, so out-of-range readings never reach the
    // display.
    val display = displayDb.coerceIn(0, 140)
    val target = targetDb.coerceIn(0, 140)
    // A zero target clears the display immediately instead of easing down.
    if (target <= 0) return 0
    // With nothing shown yet, the first real reading appears at once rather than climbing from 0.
    if (display <= 0) return target
    val delta = target - display
    // Gaps of 2 dB or less snap straight to the target so the value settles instead of creeping.
    if (abs(delta) <= 2) return target
    // Bigger gaps move faster: display 40 and target 70 give delta 30, step 8, so the next value
    // is 48.
    val step = when {
        abs(delta) >= 18 -> NOISE_DISPLAY_MAX_STEP + 3
        abs(delta) >= 10 -> NOISE_DISPLAY_MAX_STEP + 1
        else -> NOISE_DISPLAY_MAX_STEP
    }
    return (display + delta.coerceIn(-step, step)).coerceIn(0, 140)
}

// 中文注释：由启动请求、播放快照和监测设置计算睡眠页状态。
internal fun buildSleepUiState(
    request: SleepLaunchRequest?,
    sessionStartTimeMillis: Long?,
    playback: SleepPlaybackUiSnapshot,
    noiseDb: Int,
    noiseCalibrated: Boolean,
    motionCaptureActive: Boolean,
    motionWakeUpSensor: Boolean,
    motionLevel: Int,
    settings: SleepMonitorFeatureSettings,
): SleepUiState {
    // The alarm counts only when both the launch request and the monitor settings enable it.
    val hasAlarm = request != null && request.alarmEnabled && settings.wakeAlarmEnabled
    val scheduledTime = when {
        request == null -> "--:--"
        !hasAlarm -> "未开启"
        // An explicit hour and minute win over the nap estimate.
        request.alarmHour24 != null && request.alarmMinute != null -> {
            String.format("%02d:%02d", request.alarmHour24, request.alarmMinute)
        }
        request.mode == SleepLaunchMode.Nap && request.napMinutes != null -> {
            // 中文注释：小憩闹钟按会话开始时间（缺省为当前时间）加小憩分钟数推算。
            val start = sessionStartTimeMillis
                ?.let { Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalTime() }
                ?: LocalTime.now()
            // LocalTime wraps past midnight, so 23:40 plus 30 nap minutes shows 00:10.
            val alarm = start.plusMinutes(request.napMinutes.toLong())
            String.format("%02d:%02d", alarm.hour, alarm.minute)
        }
        else -> "--:--"
    }
    val primaryWhiteNoises = playback.primaryWhiteNoiseTracks()
    // A preset mix needs foreground tracks as well as an id. Content counts only when no such
    // track exists, so white noise takes priority over story or meditation.
    val hasPresetMix = primaryWhiteNoises.isNotEmpty() && playback.presetMixId != null
    val hasContent = playback.contentType != null && primaryWhiteNoises.isEmpty()
    val currentWhiteNoise = primaryWhiteNoises.firstOrNull()
    // Branch order matters: a preset mix is labelled before a multi-track mix.
    val typeLabel = when {
        hasPresetMix -> "混音"
        primaryWhiteNoises.size > 1 -> "自由组合"
        currentWhiteNoise != null -> "白噪音"
        playback.contentType == ContentType.MEDITATION -> "冥想"
        playback.contentType == ContentType.STORY -> "故事"
        else -> request?.subtitle?.takeIf(String::isNotBlank) ?: "声音场景"
    }
    // A chosen branch with a blank title yields the default title and does not fall through to
    // later branches.
    val title = when {
        hasPresetMix -> playback.presetMixTitle?.takeIf(String::isNotBlank)
        primaryWhiteNoises.size > 1 -> primaryWhiteNoises.toJoinedTitle(fallback = "自由组合")
        currentWhiteNoise != null -> currentWhiteNoise.title?.takeIf(String::isNotBlank)
        hasContent -> playback.contentTitle?.takeIf(String::isNotBlank)
        else -> request?.title?.takeIf(String::isNotBlank)
    } ?: "助眠内容"
    val isPlaying = when {
        primaryWhiteNoises.isNotEmpty() -> primaryWhiteNoises.any { it.isPlaying }
        hasContent -> playback.isContentPlaying
        else -> false
    }
    val displayCoverUrl = when {
        hasPresetMix && !playback.presetMixCoverUrl.isNullOrBlank() -> playback.presetMixCoverUrl
        hasContent && !playback.contentCoverUrl.isNullOrBlank() -> playback.contentCoverUrl
        // Request cover fields apply only when no white-noise track is playing.
        primaryWhiteNoises.isEmpty() && request != null -> request.cover?.trim()?.takeIf(String::isNotBlank)
        else -> null
    }
    val displayCoverResourceType = when {
        hasPresetMix && playback.presetMixId != null -> "combination_cover"
        hasContent && playback.contentCoverResourceId != null -> "content_cover"
        primaryWhiteNoises.isEmpty() && request?.coverResourceType?.isNotBlank() == true -> {
            request.coverResourceType
        }
        // A request with recommend target type 1 and a content id is shown with a combination
        // cover keyed by that id.
        primaryWhiteNoises.isEmpty() &&
            request != null &&
            request.recommendTargetType == 1 &&
            request.recommendContentId != null -> {
            "combination_cover"
        }
        else -> null
    }
    val displayCoverResourceId = when {
        hasPresetMix && playback.presetMixId != null -> playback.presetMixId
        hasContent && playback.contentCoverResourceId != null -> playback.contentCoverResourceId
        primaryWhiteNoises.isEmpty() && request?.coverResourceId != null -> request.coverResourceId
        primaryWhiteNoises.isEmpty() &&
            request != null &&
            request.recommendTargetType == 1 &&
            request.recommendContentId != null -> {
            request.recommendContentId
        }
        else -> null
    }
    val displayCoverVersion = when {
        hasContent && playback.contentCoverVersion != null -> playback.contentCoverVersion
        primaryWhiteNoises.isEmpty() && request?.coverVersion != null -> request.coverVersion
        else -> null
    }
    val hasSoundContent = primaryWhiteNoises.isNotEmpty() ||
        request?.assistantKind == SleepAssistantContentKind.WhiteNoise
    val activeContentType = when {
        hasContent && playback.contentType == ContentType.MEDITATION -> "meditation"
        hasContent && playback.contentType == ContentType.STORY -> "story"
        hasPresetMix && playback.presetMixTargetType == 5 -> "user_mix"
        hasPresetMix -> "mix"
        currentWhiteNoise != null -> "free_mix"
        else -> null
    }
    val activeContentId = when {
        hasContent -> playback.contentId
        hasPresetMix -> playback.presetMixId
        // A free combination has no id of its own, so 0 marks it.
        currentWhiteNoise != null -> 0L
        else -> null
    }
    val mode = request?.mode ?: SleepLaunchMode.Sleep
    // Now plus 8 hours wraps across midnight. Hour and minute fall back to it separately when the
    // request lacks them.
    val defaultAlarmTime = LocalTime.now().plusHours(8)
    return SleepUiState(
        wakeAlarmTime = scheduledTime,
        wakeAlarmEnabled = hasAlarm,
        wakeAlarmLabel = if (mode == SleepLaunchMode.Nap) "小憩唤醒" else "唤醒你",
        sessionMode = mode,
        selectedAlarmHour = (
            request?.alarmHour24
                ?: defaultAlarmTime.hour
            ).coerceIn(0, 23),
        selectedAlarmMinute = (
            request?.alarmMinute
                ?: defaultAlarmTime.minute
            ).coerceIn(0, 59),
        selectedNapMinutes = NapDurationPolicy.sanitize(request?.napMinutes),
        sessionStartTimeMillis = sessionStartTimeMillis,
        sessionTitle = title,
        sessionSubtitle = typeLabel,
        isPlaying = isPlaying,
        sessionCoverUrl = displayCoverUrl,
        resourceCoverType = displayCoverResourceType,
        resourceCoverId = displayCoverResourceId,
        resourceCoverVersion = displayCoverVersion,
        hasSoundContent = hasSoundContent,
        activeContentType = activeContentType,
        activeContentId = activeContentId,
        noiseDb = if (settings.realtimeDecibelEnabled) noiseDb else 0,
        isNoiseCalibrated = noiseCalibrated,
        hasNoiseSample = settings.realtimeDecibelEnabled && noiseDb > 0,
        isMotionListening = motionCaptureActive,
        hasWakeUpTypeSensor = motionWakeUpSensor,
        motionLevel = motionLevel.coerceIn(0, 100),
        saveMessage = "",
    )
}

/**
 * Keeps at most three trimmed non-blank titles, joined with " · ". If none remain, the fallback is
 * used.
 */
private fun List<WhiteNoiseTrack>.toJoinedTitle(fallback: String): String {
    val titles = mapNotNull { track ->
        track.title?.trim()?.takeIf(String::isNotBlank)
    }.take(3)
    return titles.joinToString(" · ").ifBlank { fallback }
}

/**
 * Tracks not marked as background come first. If every track is background, they are all shown
 * unless other content is active, in which case none are.
 */
private fun SleepPlaybackUiSnapshot.primaryWhiteNoiseTracks(): List<WhiteNoiseTrack> {
    val explicitForeground = whiteNoises.filterNot { it.isBackground }
    if (explicitForeground.isNotEmpty()) return explicitForeground
    return if (isContentActive) emptyList() else whiteNoises
}

/**
 * Applies the same selection rule directly to the full playback state.
 */
private fun PlaybackUiState.primaryWhiteNoiseTracks(): List<WhiteNoiseTrack> {
    val explicitForeground = whiteNoises.filterNot { it.isBackground }
    if (explicitForeground.isNotEmpty()) return explicitForeground
    return if (isContentActive) emptyList() else whiteNoises
}
