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

class SleepReportViewModel @Inject constructor(
    private val sleepReportRepository: SleepReportRepository,
    private val sleepSessionPlayRecordRepository: SleepSessionPlayRecordRepository,
    private val sleepAudioPlaybackManager: SleepAudioPlaybackManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(SleepReportContract.UiState())
    val uiState: StateFlow<SleepReportContract.UiState> = _uiState.asStateFlow()

    private var loadedReportId: Long? = null
    private var loadJob: Job? = null
    private var audioEventsJob: Job? = null

    /**
     * Started at construction, so playback updates are mirrored into the state even before any
     * load.
     */
    init {
        observeAudioPlayback()
    }

    fun load(reportId: Long) {
        // Returns only when this report is already loaded and idle; a repeat call while it is
        // still loading cancels and restarts the load.
        if (loadedReportId == reportId && !_uiState.value.isLoading) return
        loadedReportId = reportId
        loadJob?.cancel()
        // Stops the previous report's audio-event observer so its refreshes cannot overwrite the
        // new report.
        audioEventsJob?.cancel()

        loadJob = viewModelScope.launch {
            // Replaces the whole state, which clears the previous report's data and playback
            // fields while loading.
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

    fun playAudioEvent(event: SleepReportContract.AudioEventUi) {
        val path = event.clipFilePath ?: return
        val currentPlayback = _uiState.value.audioPlayback
        when {
            // The same event toggles between pause and resume; any other event starts its own
            // clip. Events without a clip path are ignored.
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
            // Falls back to loadedReportId when the current state carries no report id.
            val currentReportId = currentState.reportId ?: loadedReportId
            // Stops playback first when the event being deleted is the one playing.
            if (currentState.audioPlayback.playingEventId == event.id) {
                sleepAudioPlaybackManager.stop()
            }
            val deleted = sleepReportRepository.deleteAudioEvent(event.id)
            if (!deleted) {
                // On failure, the state captured before the delete is kept and only the error
                // message is added.
                _uiState.value = currentState.copy(
                    audioPlayback = currentState.audioPlayback.copy(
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
            // Rebuilds from the repository so the list no longer holds the deleted event, and
            // resets playback.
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

    private suspend fun buildReportUiState(reportId: Long): SleepReportContract.UiState {
        val report = sleepReportRepository.getReport(reportId)
            ?: return SleepReportContract.UiState(
                reportId = reportId,
                isLoading = false,
                errorMessage = "未找到睡眠报告"
            )
        // Runs before getVisibleRecords so the play records read below already reflect the
        // finished ones.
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
            sleepReportRepository.observeAudioEvents(sessionId).collect {
                if (loadedReportId != reportId) return@collect
                val currentAudioPlayback = _uiState.value.audioPlayback
                val refreshed = buildReportUiState(reportId)
                // Checked again after the suspending rebuild, because a load of another report may
                // have started meanwhile.
                if (loadedReportId != reportId) return@collect
                // buildReportUiState returns default playback fields, so the playback state
                // captured before the rebuild is put back.
                _uiState.value = refreshed.copy(audioPlayback = currentAudioPlayback)
            }
        }
    }

    private fun observeAudioPlayback() {
        viewModelScope.launch {
            sleepAudioPlaybackManager.state.collect { playbackState ->
                val currentState = _uiState.value
                // Matches by clip path; if no listed event has that path, playingEventId becomes
                // null.
                val playingEvent = currentState.audioEvents.firstOrNull {
                    it.clipFilePath == playbackState.currentPath
                }
                // Guards against division by zero when the duration is unknown. Example: 30000 ms
                // of 120000 ms gives 0.25.
                val progress = if (playbackState.durationMs > 0L) {
                    (playbackState.positionMs.toFloat() / playbackState.durationMs.toFloat())
                        .coerceIn(0f, 1f)
                } else {
                    0f
                }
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
        // Stops playback so the clip does not keep playing once this ViewModel is cleared.
        sleepAudioPlaybackManager.stop()
        super.onCleared()
    }
}
