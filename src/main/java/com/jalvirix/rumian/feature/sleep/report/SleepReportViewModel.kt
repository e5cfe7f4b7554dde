/*
 * Builds the sleep report screen's state from repository data and keeps it in step with audio
 * playback and with changes to the session's recorded audio events. load() resets the state,
 * builds it through buildReportUiState, which maps the report with SleepReportMapper and then
 * withPlayRecords, and then starts watching audio events for the report's session. A collector
 * started in init rewrites the playback part of the state on each emission from the playback
 * manager. loadedReportId is shared by these coroutines, and each compares against it after
 * suspending so that results for a report no longer requested are dropped.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioPlaybackManager
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import com.jalvirix.rumian.data.repository.report.SleepSessionPlayRecordRepository
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import com.jalvirix.rumian.capability.sleepmonitor.config.SleepMonitoringDisplayPolicy
import com.jalvirix.rumian.core.database.entity.SleepSessionPlayRecordEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SleepReportViewModel @Inject constructor(
    private val sleepReportRepository: SleepReportRepository,
    private val sleepSessionPlayRecordRepository: SleepSessionPlayRecordRepository,
    private val sleepAudioPlaybackManager: SleepAudioPlaybackManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(SleepReportContract.UiState())
    val uiState: StateFlow<SleepReportContract.UiState> = _uiState.asStateFlow()

    /**
     * Id of the latest load request; it changes as soon as load() is called, before any data
     * arrives.
     */
    private var loadedReportId: Long? = null
    private var loadJob: Job? = null
    private var audioEventsJob: Job? = null

    init {
        observeAudioPlayback()
    }

    fun load(reportId: Long) {
        // A repeat call for the same id is ignored only once that load has finished; while it is
        // still loading, a second call cancels it and starts again.
        if (loadedReportId == reportId && !_uiState.value.isLoading) return
        loadedReportId = reportId
        loadJob?.cancel()
        // The audio-event observer belongs to the previous report's session, so it is stopped here
        // and restarted only after the new state has a session id.
        audioEventsJob?.cancel()

        loadJob = viewModelScope.launch {
            // A fresh UiState clears the previous report's data, and that includes the playback
            // fields until the playback manager emits again.
            _uiState.value = SleepReportContract.UiState(
                reportId = reportId,
                isLoading = true
            )
            val uiState = buildReportUiState(reportId)
            // A newer load may have started while this one was building.
            if (loadedReportId != reportId) {
                return@launch
            }
            _uiState.value = uiState
            uiState.sessionId?.let { sessionId ->
                observeAudioEventUpdates(reportId, sessionId)
            }
        }
    }

    fun onAction(action: SleepReportContract.Action) {
        when (action) {
            is SleepReportContract.Action.PlayAudioEvent -> playAudioEvent(action.event)
            is SleepReportContract.Action.DeleteAudioEvent -> deleteAudioEvent(action.event)
            SleepReportContract.Action.StopAudioPlayback -> sleepAudioPlaybackManager.stop()
        }
    }

    /**
     * Acts as a toggle that reads the playback fields kept by observeAudioPlayback: the same event
     * while playing pauses, the same event while paused resumes, and any other event starts its
     * clip. Events without a clip path are ignored.
     */
    fun playAudioEvent(event: SleepReportContract.AudioEventUi) {
        val path = event.clipFilePath ?: return
        val currentPlayback = _uiState.value.audioPlayback
        when {
            currentPlayback.playingEventId == event.id && currentPlayback.isPlaying ->
                sleepAudioPlaybackManager.pause()
            currentPlayback.playingEventId == event.id && !currentPlayback.isPlaying ->
                sleepAudioPlaybackManager.resume()
            else -> sleepAudioPlaybackManager.play(path)
        }
    }

    private fun deleteAudioEvent(event: SleepReportContract.AudioEventUi) {
        if (!event.canDelete) return
        viewModelScope.launch {
            val currentState = _uiState.value
            // Falls back to loadedReportId when the state carries no report id, for example while
            // a load is still running.
            val currentReportId = currentState.reportId ?: loadedReportId
            // Playback of the event is stopped before the repository deletes it, so the player is
            // not left on a removed clip.
            if (currentState.audioPlayback.playingEventId == event.id) {
                sleepAudioPlaybackManager.stop()
            }
            val deleted = sleepReportRepository.deleteAudioEvent(event.id)
            if (!deleted) {
                // On failure, the state as it stands now is kept and only the error message is
                // added.
                _uiState.value = _uiState.value.copy(
                    audioPlayback = _uiState.value.audioPlayback.copy(
                        errorMessage = "声音删除失败，请稍后再试"
                    )
                )
                return@launch
            }
            // Without a report to rebuild from, drop the event from the current list.
            if (currentReportId == null) {
                _uiState.value = currentState.copy(
                    audioEvents = currentState.audioEvents.filterNot { it.id == event.id },
                    audioPlayback = currentState.audioPlayback.copy(
                        playingEventId = null,
                        isPlaying = false,
                        progress = 0f,
                        positionText = "00:00",
                        durationText = "00:00",
                        errorMessage = null
                    )
                )
                return@launch
            }
            // After a successful delete the whole report is rebuilt and playback is shown as
            // reset. If the session's audio-event flow also emits, observeAudioEventUpdates
            // rebuilds the report again.
            _uiState.value = buildReportUiState(currentReportId).copy(
                audioPlayback = _uiState.value.audioPlayback.copy(
                    playingEventId = null,
                    isPlaying = false,
                    progress = 0f,
                    positionText = "00:00",
                    durationText = "00:00",
                    errorMessage = null
                )
            )
        }
    }

    /**
     * A missing report gives an error state right away, and no session data is read. Open play
     * records are finished before the visible records are read, so the records returned already
     * include that closing.
     */
    private suspend fun buildReportUiState(reportId: Long): SleepReportContract.UiState {
        val report = sleepReportRepository.getReport(reportId)
            ?: return SleepReportContract.UiState(
                reportId = reportId,
                isLoading = false,
                errorMessage = "未找到睡眠报告"
            )
        sleepSessionPlayRecordRepository.finishOpenRecords(report.sessionId)

        val session = sleepReportRepository.getSession(report.sessionId)
        val samples = sleepReportRepository.getMonitorSamples(report.sessionId)
        val gaps = sleepReportRepository.getMonitorGaps(report.sessionId)
        val audioEvents = sleepReportRepository.getAudioEvents(report.sessionId)
        val rituals = sleepReportRepository.getRitualRecords(report.sessionId)
        val playRecords = sleepSessionPlayRecordRepository.getVisibleRecords(report.sessionId)

        return SleepReportMapper.map(report, session, samples, gaps, audioEvents, rituals)
            .withPlayRecords(playRecords)
    }

    private fun observeAudioEventUpdates(reportId: Long, sessionId: Long) {
        audioEventsJob?.cancel()
        audioEventsJob = viewModelScope.launch {
            // Each emission rebuilds the whole report. The id is checked before the rebuild and
            // again after it, because a new load may start while buildReportUiState is suspended.
            sleepReportRepository.observeAudioEvents(sessionId).collect {
                if (loadedReportId != reportId) return@collect
                val refreshed = buildReportUiState(reportId)
                if (loadedReportId != reportId) return@collect
                // buildReportUiState returns default playback fields, so the playback state is put
                // back as it stands after the rebuild; a clip started meanwhile stays shown.
                _uiState.value = refreshed.copy(audioPlayback = _uiState.value.audioPlayback)
            }
        }
    }

    private fun observeAudioPlayback() {
        viewModelScope.launch {
            // The playing event is found by matching its clip path to the manager's current path.
            // For example, a position of 30000 ms with a duration of 120000 ms gives progress 0.25
            // and the texts "00:30" and "02:00". A zero duration gives 0 and avoids a float
            // division by zero.
            sleepAudioPlaybackManager.state.collect { playbackState ->
                val currentState = _uiState.value
                val playingEvent = currentState.audioEvents.firstOrNull {
                    it.clipFilePath == playbackState.currentPath
                }
                val progress = if (playbackState.durationMs > 0L) {
                    (playbackState.positionMs.toFloat() / playbackState.durationMs.toFloat())
                        .coerceIn(0f, 1f)
                } else {
                    0f
                }
                // Only audioPlayback is replaced, and the rest of the state is copied from the
                // value read at the start of this emission.
                _uiState.value = currentState.copy(
                    audioPlayback = SleepReportContract.AudioPlaybackUiState(
                        playingEventId = playingEvent?.id,
                        isPlaying = playbackState.isPlaying,
                        progress = progress,
                        positionText = formatPlaybackTime(playbackState.positionMs),
                        durationText = formatPlaybackTime(playbackState.durationMs),
                        errorMessage = playbackState.errorMessage
                    )
                )
            }
        }
    }

    override fun onCleared() {
        loadJob?.cancel()
        audioEventsJob?.cancel()
        // Playback is stopped so that audio does not go on after the ViewModel is cleared.
        sleepAudioPlaybackManager.stop()
        super.onCleared()
    }
}

/**
 * Whole minutes are not wrapped into hours. For example, 125000 ms gives "02:05" and 3700000 ms
 * gives "61:40", while a negative value gives "00:00".
 */
internal fun formatPlaybackTime(ms: Long): String {
    val seconds = (ms / 1000).coerceAtLeast(0)
    val minutes = seconds / 60
    val remSeconds = seconds % 60
    return "%02d:%02d".format(minutes, remSeconds)
}
/**
 * Removes single-sound records already covered by a mix, drops short records, keeps at most five,
 * and fills in the play-record title, summary, count text and items.
 */
internal fun SleepReportContract.UiState.withPlayRecords(
    records: List<SleepSessionPlayRecordEntity>
): SleepReportContract.UiState {
    // A record whose total play time is below the policy minimum is still kept if its
    // activeStartMillis is set.
    val visibleRecords = records
        .filterChildrenCoveredByMix()
        .filterNot { entity ->
            entity.totalPlayMs < SleepMonitoringDisplayPolicy.minVisiblePlayRecordMs &&
                entity.activeStartMillis == null
        }
    // Keep the five longest-played records, then show them in chronological order
    val topRecords = visibleRecords
        .sortedWith(
            compareByDescending<SleepSessionPlayRecordEntity> { it.totalPlayMs }
                .thenBy { it.firstStartMillis }
                .thenBy { it.id }
        )
        .take(5)
        .sortedWith(
            compareBy<SleepSessionPlayRecordEntity> { it.firstStartMillis }
                .thenBy { it.id }
        )
    // When no record remains, fixed zero-count texts and an empty item list are returned.
    if (topRecords.isEmpty()) {
        return copy(
            playRecordTitle = "助眠内容",
            playRecordText = "本次睡眠未播放助眠内容",
            playRecordCountText = "0个",
            playRecordItems = emptyList()
        )
    }
    // The count covers every visible record, but the duration adds up only the records shown. With
    // 7 visible records, 5 are shown, the count reads "5/7个" and the summary names both numbers.
    val totalCount = visibleRecords.size
    val totalPlayedMs = topRecords.sumOf { it.totalPlayMs.coerceAtLeast(0L) }
    // When play times are equal, maxByOrNull returns the first match, which is the
    // earliest-starting record shown.
    val longestRecord = topRecords.maxByOrNull { it.totalPlayMs }
    return copy(
        playRecordTitle = "助眠内容",
        playRecordText = buildPlayRecordSummary(
            totalCount = totalCount,
            displayCount = topRecords.size,
            displayedPlayMs = totalPlayedMs,
            longestTitle = longestRecord?.title
        ),
        playRecordCountText = if (totalCount > topRecords.size) {
            "${topRecords.size}/${totalCount}个"
        } else {
            "${topRecords.size}个"
        },
        playRecordItems = topRecords.map { record -> record.toPlayRecordItemUi() }
    )
}

// Drops single-sound records whose sound was played as part of an overlapping mix
private fun List<SleepSessionPlayRecordEntity>.filterChildrenCoveredByMix(): List<SleepSessionPlayRecordEntity> {
    if (isEmpty()) return this
    val mixCoverages = mutableListOf<MixSoundCoverage>()
    // Coverage is recorded only for mix records that have at least one positive sound id. It spans
    // from the mix's first start to its last-seen time.
    forEach { entity ->
        val coverage = entity.takeIf { it.isMixRecord() }
            ?.coveredSoundIds()
            ?.takeIf { it.isNotEmpty() }
            ?.let { soundIds ->
                MixSoundCoverage(
                    soundIds = soundIds,
                    startMillis = entity.firstStartMillis,
                    endMillis = entity.lastSeenMillis
                )
            }
        coverage?.let(mixCoverages::add)
    }
    if (mixCoverages.isEmpty()) return this
    return filterNot { entity ->
        entity.isSoundRecordCoveredByAnyMix(mixCoverages)
    }
}

private fun SleepSessionPlayRecordEntity.isMixRecord(): Boolean {
    return itemKey.startsWith("mix:") ||
        itemKey.startsWith("free_mix:")
}

private fun SleepSessionPlayRecordEntity.coveredSoundIds(): Set<Long> {
    return listOfNotNull(sound1Id, sound2Id, sound3Id)
        .filter { it > 0L }
        .toSet()
}

private fun SleepSessionPlayRecordEntity.isSoundRecordCoveredByAnyMix(
    mixCoverages: List<MixSoundCoverage>
): Boolean {
    // Only records with a "sound:" key and a positive targetId can be dropped. Each one is checked
    // against every mix for a shared sound id and touching time ranges.
    val soundId = targetId?.takeIf { it > 0L } ?: return false
    if (!itemKey.startsWith("sound:")) return false
    return mixCoverages.any { coverage ->
        soundId in coverage.soundIds &&
            timeRangeTouches(
                startA = firstStartMillis,
                endA = lastSeenMillis,
                startB = coverage.startMillis,
                endB = coverage.endMillis,
                graceMillis = 3_000L
            )
    }
}

/**
 * Two ranges count as touching if they overlap or lie within graceMillis of each other. For
 * example, with A from 0 to 10000, B from 12000 to 20000 and a grace of 3000, the test is 0 <=
 * 23000 and 13000 >= 12000, so they touch. If B starts at 14000, the test 13000 >= 14000 fails.
 */
private fun timeRangeTouches(
    startA: Long,
    endA: Long,
    startB: Long,
    endB: Long,
    graceMillis: Long
): Boolean {
    // An end before its start is clamped to the start, so that range is treated as a single
    // instant.
    val normalizedEndA = endA.coerceAtLeast(startA)
    val normalizedEndB = endB.coerceAtLeast(startB)
    return startA <= normalizedEndB + graceMillis &&
        normalizedEndA + graceMillis >= startB
}

private fun SleepSessionPlayRecordEntity.toPlayRecordItemUi(): SleepReportContract.PlayRecordItemUi {
    // Names are trimmed, and blank or null names are left out.
    val rawSoundNames = listOfNotNull(
        soundName1?.trim()?.takeIf { it.isNotBlank() },
        soundName2?.trim()?.takeIf { it.isNotBlank() },
        soundName3?.trim()?.takeIf { it.isNotBlank() }
    )
    return SleepReportContract.PlayRecordItemUi(
        id = id,
        title = title.trim().ifBlank { "助眠内容" },
        cover = cover?.trim()?.takeIf { it.isNotBlank() },
        subtitle = when {
            !brief.isNullOrBlank() && rawSoundNames.isNotEmpty() -> brief + " · " + rawSoundNames.take(3).joinToString(" · ")
            !brief.isNullOrBlank() -> brief
            !subtitle.isNullOrBlank() -> subtitle
            rawSoundNames.isNotEmpty() -> rawSoundNames.take(3).joinToString(" · ")
            else -> "助眠内容"
        } ?: "",
        timeRangeText = buildTimeRangeText(
            startMillis = firstStartMillis,
            endMillis = lastSeenMillis
        ),
        playDurationText = formatDurationText(totalPlayMs),
        repeatCountText = playCount?.takeIf { it > 1 }?.let { "${it}次" },
        soundNames = rawSoundNames
    )
}

private fun buildPlayRecordSummary(
    totalCount: Int,
    displayCount: Int,
    displayedPlayMs: Long,
    longestTitle: String?
): String {
    // The "showing N of M" wording is used only when some visible records were left out.
    val moreText = if (totalCount > displayCount) {
        "本次睡眠播放了 $totalCount 个助眠内容，展示陪伴最久的 $displayCount 个"
    } else {
        "本次睡眠播放了 $displayCount 个助眠内容"
    }
    // The longest-title clause is added only for a non-blank title.
    val longestText = longestTitle
        ?.trim()
        ?.takeIf { it.isNotBlank() }
        ?.let { "，其中「$it」陪伴最久" }
        .orEmpty()
    return "$moreText，累计陪伴 ${formatDurationText(displayedPlayMs)}$longestText。"
}

private fun buildTimeRangeText(
    startMillis: Long,
    endMillis: Long
): String {
    // Keeps the end from printing before the start when lastSeenMillis precedes firstStartMillis.
    val normalizedEnd = endMillis.coerceAtLeast(startMillis)
    return "${formatClock(startMillis)}-${formatClock(normalizedEnd)}"
}

private fun formatClock(timeMillis: Long): String {
    // Formats in the device's default time zone and locale, and a new formatter is built on each
    // call.
    return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timeMillis))
}

/**
 * Anything under one second falls into the first branch. For example, 45000 ms gives seconds only,
 * 120000 ms gives whole minutes, 150000 ms gives minutes and seconds, and 7200000 ms gives whole
 * hours. At an hour or more, seconds are dropped, so 5430000 ms gives 1 hour 30 minutes.
 */
private fun formatDurationText(ms: Long): String {
    val totalSeconds = (ms.coerceAtLeast(0L) / 1000L)
    val minutes = totalSeconds / 60L
    val seconds = totalSeconds % 60L
    return when {
        totalSeconds <= 0L -> "不足1分钟"
        minutes <= 0L -> "${seconds}秒"
        minutes < 60L && seconds == 0L -> "${minutes}分钟"
        minutes < 60L -> "${minutes}分${seconds}秒"
        minutes % 60L == 0L -> "${minutes / 60L}小时"
        else -> "${minutes / 60L}小时${minutes % 60L}分钟"
    }
}
