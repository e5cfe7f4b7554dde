/*
 * Coordinates two kinds of playback, white-noise sounds and a single content item, by calling the
 * content, white-noise, mix-countdown and runtime controllers and sending PlaybackEvents to the
 * shared PlaybackStateStore. Most public commands run inside one Mutex, so a command finishes its
 * steps before the next one starts. backgroundIdCache holds the sound marked as background. A job
 * can keep that sound going for a set number of minutes after a meditation or story completes.
 * Commands that can start sound first make sure the foreground service runs. Most commands end by
 * asking the runtime controller to stop that service when nothing is audibly playing.
 */
package com.jalvirix.rumian.capability.playback.manager

import android.net.Uri

import com.jalvirix.rumian.capability.playback.event.PlaybackEvent
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import com.jalvirix.rumian.capability.playback.model.PlaybackState
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.persist.PlaybackPrefs
import com.jalvirix.rumian.capability.playback.policy.PlaybackPolicy
import com.jalvirix.rumian.capability.playback.state.PlaybackStateStore

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class PlaybackCoordinatorImpl @Inject constructor(
    private val prefs: PlaybackPrefs,
    private val policy: PlaybackPolicy,
    private val stateStore: PlaybackStateStore,
    internal val contentController: ContentPlaybackController,
    internal val whiteNoiseController: WhiteNoisePlaybackController,
    private val mixCountdownController: MixCountdownController,
    private val runtimeController: PlaybackRuntimeController
) : PlaybackCoordinator {

    override val uiState: StateFlow<PlaybackUiState> = stateStore.uiState
    override val domainState: StateFlow<PlaybackState> = stateStore.domainState

    /**
     * Starts at 30 minutes and is replaced by each value the prefs flow emits, so readers may see
     * 30 before the stored setting arrives.
     */
    internal val _meditationBackgroundContinueMinutes = MutableStateFlow(30)
    override val meditationBackgroundContinueMinutes: StateFlow<Int> = _meditationBackgroundContinueMinutes

    /**
     * SupervisorJob keeps one failed child, such as the prefs collector, from cancelling the
     * continuation jobs launched here. Main.immediate runs them on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Mutex is not reentrant, so private helpers run under the caller's lock and do not take it
     * again.
     */
    internal val mutex = Mutex()

    /**
     * The in-memory id of the background sound. It is also handed to whiteNoiseController.play as
     * a provider, so the controller reads the current value rather than a copy.
     */
    internal var backgroundIdCache: Long? = null
    /**
     * Only one continuation job is kept at a time. Each path that cancels it also sets it to null.
     */
    private var meditationBackgroundContinuationJob: Job? = null

    init {
        scope.launch {
            prefs.meditationBackgroundContinueMinutes.collect {
                // Clamps the stored value to 0..180, so a stored 200 becomes 180.
                val coerced = it.coerceIn(0, 180)
                _meditationBackgroundContinueMinutes.value = coerced
            }
        }
    }

    override suspend fun playWhiteNoise(
        soundId: Long,
        uri: Uri,
        title: String?,
        volume: Float,
        fadeInMs: Long,
        setAsBackground: Boolean,
        iconCode: String?,
        colorHex: String?,
        allowLoop: Boolean,
        isPreview: Boolean,
        previewDurationSec: Int?,
        rememberBackgroundSelection: Boolean
    ) = mutex.withLock {
        ensureWhiteNoiseListenersAttached()
        runtimeController.ensureForegroundService()
        val currentState = stateStore.snapshot()
        // Starting a foreground sound over content stops the content without its own dispatch.
        // This path then sends ContentStopped and ErrorCleared itself and restores the
        // background's volume after ducking. Starting a new background over content instead fades
        // out every current white-noise track.
        if (currentState.content != null && !setAsBackground) {
            contentController.forceStopWithoutDispatch()
            whiteNoiseController.restoreBackgroundVolume(200)
            stateStore.dispatch(PlaybackEvent.ContentStopped)
            stateStore.dispatch(PlaybackEvent.ErrorCleared)
        } else if (currentState.content != null && setAsBackground) {
            whiteNoiseController.stopAll(180)
        }
        if (setAsBackground) {
            // Set before play so that backgroundIdProvider already returns the new id while the
            // controller starts the track.
            backgroundIdCache = soundId
        }
        maybeClearPresetMixForSoundSelection(currentState, soundId, setAsBackground)
        val started = whiteNoiseController.play(
            soundId = soundId,
            uri = uri,
            title = title,
            volume = volume,
            fadeInMs = fadeInMs,
            setAsBackground = setAsBackground,
            iconCode = iconCode,
            colorHex = colorHex,
            allowLoop = allowLoop,
            isPreview = isPreview,
            previewDurationSec = previewDurationSec,
            rememberBackgroundSelection = rememberBackgroundSelection,
            backgroundIdProvider = { backgroundIdCache }
        )
        // Rolls back the background choice when the sound failed to start, so no id points at a
        // track that isn't playing.
        if (!started && setAsBackground) {
            backgroundIdCache = null
            whiteNoiseController.markBackground(null)
        }
        // Previews and failed starts skip the countdown and the history report. Background sounds
        // never start the mix countdown.
        if (started && !isPreview) {
            if (!setAsBackground) {
                ensureMixCountdown()
            }
            // Ducks a new background only when content is audible right now and the policy asks
            // for ducking, using the policy factor over 200 ms.
            if (setAsBackground && currentState.content != null && contentController.isActuallyPlaying() && policy.duckBackgroundWhenPlayContent) {
                whiteNoiseController.duckBackground(policy.duckVolumeFactor, 200)
            }
            runtimeController.scheduleHistoryReport()
        }
        requestStopForegroundIfIdle()
    }

    override suspend fun stopWhiteNoise(soundId: Long, fadeOutMs: Long) = mutex.withLock {
        val bgSnapshot = backgroundIdCache
        // Stopping the current background also cancels any pending continuation stop, so that job
        // cannot later act on a sound the user already stopped.
        if (bgSnapshot != null && soundId == bgSnapshot) {
            meditationBackgroundContinuationJob?.cancel()
            meditationBackgroundContinuationJob = null
            backgroundIdCache = null
            whiteNoiseController.markBackground(null)
        }
        whiteNoiseController.stop(soundId, fadeOutMs)
        // resetState = true only here, when the last track was stopped individually.
        if (stateStore.snapshot().whiteNoise.tracks.isEmpty()) {
            mixCountdownController.cancel(resetState = true)
        }
        runtimeController.scheduleHistoryReport()
        requestStopForegroundIfIdle()
    }

    override suspend fun setWhiteNoiseVolume(soundId: Long, volume: Float) = mutex.withLock {
        whiteNoiseController.setVolume(soundId, volume, 150)
        runtimeController.scheduleHistoryReport()
    }

    override suspend fun setWhiteNoiseSpeed(soundId: Long, speed: Float) = mutex.withLock {
        whiteNoiseController.setSpeed(soundId, speed)
        runtimeController.scheduleHistoryReport()
    }

    override suspend fun stopAllWhiteNoise(fadeOutMs: Long) = mutex.withLock {
        meditationBackgroundContinuationJob?.cancel()
        meditationBackgroundContinuationJob = null
        backgroundIdCache = null
        whiteNoiseController.stopAll(fadeOutMs)
        whiteNoiseController.markBackground(null)
        // resetState = false stops the countdown but keeps its state. The stop-one-track path
        // above is the only one that resets it.
        mixCountdownController.cancel(resetState = false)
        runtimeController.scheduleHistoryReport()
        requestStopForegroundIfIdle()
    }

    override suspend fun toggleWhiteNoise(soundId: Long) = mutex.withLock {
        whiteNoiseController.toggle(soundId)
        // The snapshot is read after toggle so the choice reflects the new play/pause state. Only
        // non-preview, non-background tracks that are playing keep the countdown running.
        val hasPlayingNow = stateStore.snapshot().whiteNoise.tracks.any {
            !it.isPreview && !it.isBackground && it.isPlaying
        }
        if (stateStore.snapshot().whiteNoise.tracks.isEmpty()) {
            mixCountdownController.cancel(resetState = false)
        } else if (hasPlayingNow) {
            ensureMixCountdown()
        } else {
            mixCountdownController.cancel(resetState = false)
        }
        runtimeController.scheduleHistoryReport()
        requestStopForegroundIfIdle()
    }

    override suspend fun setBackgroundWhiteNoise(soundId: Long?, rememberBackgroundSelection: Boolean) = mutex.withLock {
        // Clearing the background also drops a pending continuation stop. A non-null id leaves any
        // such job in place.
        if (soundId == null) {
            meditationBackgroundContinuationJob?.cancel()
            meditationBackgroundContinuationJob = null
        }
        backgroundIdCache = soundId
        // The controller's setBackgroundWhiteNoise runs only when asked to remember the choice.
        // markBackground always runs, so the state always shows the new background.
        if (rememberBackgroundSelection) {
            whiteNoiseController.setBackgroundWhiteNoise(soundId)
        }
        whiteNoiseController.markBackground(soundId)
    }

    override suspend fun getBackgroundWhiteNoiseId(): Long? {
        // Read without the mutex, so a caller can see a value that a command in progress is about
        // to change.
        return backgroundIdCache
    }

    override suspend fun getPreferredBackgroundWhiteNoiseId(): Long? {
        // Takes the first value of the stored preference. It can differ from backgroundIdCache,
        // which tracks what is marked now.
        return prefs.backgroundWhiteNoiseId.first()
    }

    override suspend fun setMeditationBackgroundContinueMinutes(minutes: Int) {
        // Same 0..180 clamp as the prefs collector. The flow is updated before the write to prefs,
        // so readers see the new value at once.
        val coerced = minutes.coerceIn(0, 180)
        _meditationBackgroundContinueMinutes.value = coerced
        prefs.setMeditationBackgroundContinueMinutes(coerced)
    }

    override suspend fun playContent(
        type: ContentType,
        id: Long,
        uri: Uri,
        title: String?,
        subtitle: String?,
        coverUrl: String?,
        coverResourceId: Long?,
        coverVersion: Int?,
        startPositionMs: Long?,
        totalDurationMs: Long?,
        isPreview: Boolean,
        previewDurationSec: Int?
    ) = mutex.withLock {
        ensureContentListenerAttached()
        // New content cancels any continuation left from a completed meditation or story, so its
        // timer cannot stop the background during the new item.
        meditationBackgroundContinuationJob?.cancel()
        meditationBackgroundContinuationJob = null
        runtimeController.ensureForegroundService()
        if (policy.stopWhiteNoiseWhenPlayContent) {
            stopWhiteNoiseForContent()
        }
        // The snapshot is taken after the optional stopWhiteNoiseForContent, so ducking applies
        // only if a background is set and tracks are still left.
        val shouldDuck = policy.duckBackgroundWhenPlayContent && backgroundIdCache != null && stateStore.snapshot().whiteNoise.tracks.isNotEmpty()
        if (shouldDuck) {
            whiteNoiseController.duckBackground(policy.duckVolumeFactor, 200)
        }
        contentController.play(
            type = type,
            id = id,
            uri = uri,
            title = title,
            subtitle = subtitle,
            coverUrl = coverUrl,
            coverResourceId = coverResourceId,
            coverVersion = coverVersion,
            startPositionMs = startPositionMs,
            totalDurationMs = totalDurationMs,
            isPreview = isPreview,
            previewDurationSec = previewDurationSec
        )
        runtimeController.scheduleHistoryReport()
        requestStopForegroundIfIdle()
    }

    override suspend fun pauseContent() = mutex.withLock {
        contentController.pause()
        requestStopForegroundIfIdle()
    }

    override suspend fun resumeContent() = mutex.withLock {
        ensureContentListenerAttached()
        runtimeController.ensureForegroundService()
        if (policy.duckBackgroundWhenPlayContent && backgroundIdCache != null && stateStore.snapshot().whiteNoise.tracks.isNotEmpty()) {
            whiteNoiseController.duckBackground(policy.duckVolumeFactor, 200)
        }
        contentController.resume()
        runtimeController.scheduleHistoryReport()
        requestStopForegroundIfIdle()
    }

    override suspend fun seekContent(positionMs: Long) = mutex.withLock {
        contentController.seek(positionMs)
    }

    override suspend fun seekMixPosition(positionMs: Long) = mutex.withLock {
        mixCountdownController.seekPosition(positionMs)
    }

    override suspend fun stopContent() = mutex.withLock {
        val justStopped = stateStore.snapshot().content
        // A null content item counts as not meditation or story, so the background is only
        // restored in volume.
        val isMeditationOrStory = justStopped?.type == ContentType.MEDITATION || justStopped?.type == ContentType.STORY
        meditationBackgroundContinuationJob?.cancel()
        meditationBackgroundContinuationJob = null
        contentController.stop()
        // Other content types keep the background and restore its volume. For meditation or story,
        // stopping ends the background too, with a 250 ms fade.
        if (!isMeditationOrStory) {
            whiteNoiseController.restoreBackgroundVolume(200)
        } else {
            backgroundIdCache = null
            whiteNoiseController.stopAll(250)
            whiteNoiseController.markBackground(null)
        }
        requestStopForegroundIfIdle()
    }

    override suspend fun stopAll() = mutex.withLock {
        meditationBackgroundContinuationJob?.cancel()
        meditationBackgroundContinuationJob = null
        // Content stops without its own event because ResetAll is dispatched once at the end for
        // the whole state.
        contentController.forceStopWithoutDispatch()
        backgroundIdCache = null
        whiteNoiseController.stopAll(300)
        whiteNoiseController.markBackground(null)
        mixCountdownController.cancel(resetState = false)
        stateStore.dispatch(PlaybackEvent.ResetAll)
        requestStopForegroundIfIdle()
    }

    override suspend fun smartFadeOutAndStop(durationMs: Long) = mutex.withLock {
        meditationBackgroundContinuationJob?.cancel()
        meditationBackgroundContinuationJob = null
        // Clamps the fade to 5 s..2 min. For example, 1_000 becomes 5_000 and 300_000 becomes
        // 120_000.
        val safeDuration = durationMs.coerceIn(5_000L, 2 * 60_000L)
        // coroutineScope waits for every coroutine that launchSmartFadeOutAndStop starts in it, so
        // the state cleanup below runs only after the fade finishes. The mutex stays held for the
        // whole fade.
        coroutineScope {
            launchSmartFadeOutAndStop(this@PlaybackCoordinatorImpl, safeDuration)
        }
        backgroundIdCache = null
        whiteNoiseController.markBackground(null)
        mixCountdownController.cancel(resetState = false)
        stateStore.dispatch(PlaybackEvent.ResetAll)
        requestStopForegroundIfIdle()
    }

    override suspend fun setPresetMixMeta(
        id: Long,
        title: String?,
        coverUrl: String?,
        targetType: Int?,
        soundIds: List<Long>,
        recipe: List<MixTrackRecipe>
    ) = mutex.withLock {
        stateStore.dispatch(
            PlaybackEvent.PresetMixMetaChanged(
                id = id,
                title = title,
                coverUrl = coverUrl,
                targetType = targetType,
                soundIds = soundIds,
                recipe = recipe
            )
        )
        runtimeController.scheduleHistoryReport()
    }

    override suspend fun clearPresetMixMeta() = mutex.withLock {
        clearPresetMixMetaInternal()
    }

    override suspend fun setPlaybackLoading(loading: Boolean) {
        // This and the following queue and mode setters send events without the mutex. They touch
        // only the store, not the controllers.
        stateStore.dispatch(PlaybackEvent.PlaybackLoadingChanged(loading))
    }

    override suspend fun reportPlaybackError(message: String) {
        stateStore.dispatch(PlaybackEvent.ErrorOccurred(message))
    }

    override suspend fun clearPlaybackError() {
        stateStore.dispatch(PlaybackEvent.ErrorCleared)
    }

    override fun setMixPlayDuration(durationMs: Long) {
        // Not suspending and lock-free. The track check is taken once now, while restartCountdown
        // can rebuild the countdown through ensureMixCountdown.
        mixCountdownController.setDuration(
            durationMs = durationMs,
            hasAnyTrack = stateStore.snapshot().whiteNoise.tracks.isNotEmpty(),
            restartCountdown = { ensureMixCountdown() }
        )
    }

    override fun resetMixPlayDuration() {
        mixCountdownController.resetDuration()
    }

    override suspend fun updateQueueContext(
        playlistId: Long?,
        playlistName: String?,
        items: List<PlaybackQueueItem>,
        currentIndex: Int
    ) {
        stateStore.dispatch(
            PlaybackEvent.QueueContextChanged(
                playlistId = playlistId,
                playlistName = playlistName,
                items = items,
                currentIndex = currentIndex
            )
        )
    }

    override suspend fun setPlayMode(mode: PlayMode) {
        stateStore.dispatch(PlaybackEvent.PlayModeChanged(mode))
    }

    override suspend fun cyclePlayMode() {
        // Goes round in a fixed ring: SEQUENTIAL, SINGLE_REPEAT, SHUFFLE, LIST_REPEAT, then back
        // to SEQUENTIAL.
        val nextMode = when (stateStore.snapshot().playMode) {
            PlayMode.SEQUENTIAL -> PlayMode.SINGLE_REPEAT
            PlayMode.SINGLE_REPEAT -> PlayMode.SHUFFLE
            PlayMode.SHUFFLE -> PlayMode.LIST_REPEAT
            PlayMode.LIST_REPEAT -> PlayMode.SEQUENTIAL
        }
        stateStore.dispatch(PlaybackEvent.PlayModeChanged(nextMode))
    }

    private suspend fun ensureWhiteNoiseListenersAttached() {
        whiteNoiseController.prepareForPlayback()
        whiteNoiseController.attachPlayerListeners()
    }

    private suspend fun ensureContentListenerAttached() {
        contentController.prepareForPlayback()
        // Runs before each play or resume. Every callback re-checks whether the foreground service
        // is still needed.
        contentController.attachPlayerListener(
            onBecamePlaying = { requestStopForegroundIfIdle() },
            onBecameNotPlaying = {
                if (stateStore.snapshot().whiteNoise.tracks.isNotEmpty()) {
                    whiteNoiseController.restoreBackgroundVolume(200)
                }
                requestStopForegroundIfIdle()
            },
            onCompleted = {
                val snapshot = stateStore.snapshot()
                val isMeditationOrStory = snapshot.content?.type == ContentType.MEDITATION ||
                    snapshot.content?.type == ContentType.STORY
                if (isMeditationOrStory && backgroundIdCache != null) {
                    // The content type is read from the snapshot at completion. The continuation
                    // stop is scheduled only when a background exists.
                    scheduleMeditationBackgroundContinuationStop()
                }
                requestStopForegroundIfIdle()
            },
            onError = { requestStopForegroundIfIdle() },
            onStateChanged = { requestStopForegroundIfIdle() }
        )
    }

    private fun scheduleMeditationBackgroundContinuationStop() {
        meditationBackgroundContinuationJob?.cancel()
        meditationBackgroundContinuationJob = null
        // With no background there is nothing to continue, so no job is started.
        val bgId = backgroundIdCache ?: return
        // 30 minutes gives a delay of 1_800_000 ms. A value of 0 stops the background as soon as
        // the lock is free.
        val minutes = _meditationBackgroundContinueMinutes.value.coerceIn(0, 180)
        // Let the background sound run on for the configured minutes, then stop it if it is still the background.
        meditationBackgroundContinuationJob = scope.launch {
            delay(minutes * 60_000L)
            // The lock is taken again after the delay because the job runs outside any command.
            // Comparing with bgId leaves a background that was changed or cleared meanwhile
            // untouched.
            mutex.withLock {
                if (backgroundIdCache == bgId) {
                    backgroundIdCache = null
                    whiteNoiseController.markBackground(null)
                    whiteNoiseController.stop(bgId, 300)
                    requestStopForegroundIfIdle()
                }
            }
        }
    }

    private suspend fun stopWhiteNoiseForContent() {
        // With no tracks, only the countdown is stopped, and listeners are not attached.
        if (stateStore.snapshot().whiteNoise.tracks.isEmpty()) {
            mixCountdownController.cancel(resetState = false)
            return
        }
        ensureWhiteNoiseListenersAttached()
        val bgId = backgroundIdCache
        if (bgId == null) {
            whiteNoiseController.stopAll(300)
            mixCountdownController.cancel(resetState = false)
        } else {
            // Keeps only the background sound. The mix is stopped, so its duration goes back to
            // the 30-minute default with the countdown turned off before cancel.
            whiteNoiseController.stopAllExcept(bgId, 300)
            // Reset the mix duration to 30 minutes with the countdown disabled.
            stateStore.dispatch(
                PlaybackEvent.MixDurationChanged(
                    enabled = false,
                    totalMs = 1_800_000L,
                    remainingMs = 1_800_000L
                )
            )
            mixCountdownController.cancel(resetState = false)
        }
    }

    private fun maybeClearPresetMixForSoundSelection(state: PlaybackState, soundId: Long, setAsBackground: Boolean) {
        // Background picks and states with no preset mix never clear the preset.
        if (setAsBackground || state.presetMixId == null) return
        val presetSoundIds = state.presetMixSoundIds.toMixSoundSignature()
        // Picking a sound outside the preset's set means the mix no longer matches the preset, so
        // its metadata is cleared. An empty set keeps the metadata.
        if (presetSoundIds.isNotEmpty() && soundId !in presetSoundIds) {
            clearPresetMixMetaInternal()
        }
    }

    private fun clearPresetMixMetaInternal() {
        // Clears the preset by sending a PresetMixMetaChanged with all fields null or empty. No
        // separate clear event is used.
        stateStore.dispatch(
            PlaybackEvent.PresetMixMetaChanged(
                id = null,
                title = null,
                coverUrl = null,
                targetType = null,
                soundIds = emptyList(),
                recipe = emptyList()
            )
        )
    }

    private fun ensureMixCountdown() {
        // The predicates are lambdas, so the countdown controller reads the latest snapshot each
        // time it checks. Preview and background tracks never count. On timeout it calls the
        // public stopAllWhiteNoise, which takes the mutex.
        mixCountdownController.ensureCountdown(
            hasAnyTrack = { stateStore.snapshot().whiteNoise.tracks.any { !it.isPreview && !it.isBackground } },
            anyTrackPlaying = { stateStore.snapshot().whiteNoise.tracks.any { !it.isPreview && !it.isBackground && it.isPlaying } },
            onTimeoutStopAllWhiteNoise = { stopAllWhiteNoise(300) }
        )
    }

    internal fun requestStopForegroundIfIdle() {
        val snapshot = stateStore.snapshot()
        // Both checks need a loaded item and a player that is really playing. A paused or
        // still-buffering item does not keep the service alive.
        val contentPlaying = snapshot.content != null && contentController.isActuallyPlaying()
        val noisePlaying = snapshot.whiteNoise.tracks.isNotEmpty() && whiteNoiseController.isAnyActuallyPlaying()
        // The runtime controller receives one flag that is true if either content or noise is
        // audible.
        runtimeController.requestStopForegroundIfIdle(contentPlaying || noisePlaying)
    }
}
