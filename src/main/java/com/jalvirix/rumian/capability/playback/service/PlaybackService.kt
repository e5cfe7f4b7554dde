/*
 * Runs audio playback as a foreground media service. It builds a MediaSession around a router
 * player that dispatches to a content player and a mix player. It then collects the manager's
 * state flow to update the router, drive automatic advance to the next queue item, and re-render
 * the notification. Auto-advance depends on shared fields: event-id watermarks keep a completion
 * from being handled twice, and an in-flight flag plus a launch-id base suppress further advances
 * until a newer launch or an idle state appears. ACTION_MAY_STOP lets callers ask the service to
 * stop once nothing is playing or loaded.
 */
package com.jalvirix.rumian.capability.playback.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.media3.session.MediaSession
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.capability.playback.engine.AudioEngine
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.session.ContentSessionPlayer
import com.jalvirix.rumian.capability.playback.session.MixSessionPlayer
import com.jalvirix.rumian.capability.playback.session.PlaybackSessionController
import com.jalvirix.rumian.capability.playback.session.SessionRouterPlayer
import com.jalvirix.rumian.capability.playback.session.SessionStateMapper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PlaybackService : Hilt_PlaybackService() {
    @Inject
    lateinit var engine: AudioEngine

    @Inject
    lateinit var manager: AudioPlaybackManager

    @Inject
    lateinit var sessionController: PlaybackSessionController

    @Inject
    lateinit var sessionStateMapper: SessionStateMapper

    @Inject
    lateinit var notificationRenderer: NotificationRenderer

    /**
     * Main.immediate keeps the collector and every auto-advance field on the main thread. With
     * SupervisorJob, a failing launched child does not cancel the scope or its other children.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private var mediaSession: MediaSession? = null
    private var sessionRouterPlayer: SessionRouterPlayer? = null

    private var contentSessionPlayer: ContentSessionPlayer? = null
    private var mixSessionPlayer: MixSessionPlayer? = null
    /**
     * While true, maybeAutoAdvance returns before touching the watermarks. A completion that
     * arrives meanwhile is therefore handled on a later emission, once reconcileAutoAdvanceState
     * clears the flag.
     */
    private var autoAdvanceInFlight = false
    /**
     * Holds the launch id seen when an auto-advance was issued. A later state with a larger launch
     * id shows the next item has started.
     */
    private var pendingAutoAdvanceLaunchBase: Long? = null
    /**
     * Stores the highest completion id already processed, so re-emitted states carrying the same
     * id do nothing. Because it starts at 0, only positive ids ever trigger handling.
     */
    private var lastHandledContentCompletedEventId = 0L
    private var lastHandledMixCompletedEventId = 0L

    override fun onCreate() {
        super.onCreate()
        createNotificationChannelIfNeeded()
        // Enters the foreground with a placeholder notification before the players are built; the
        // renderer replaces it once state arrives.
        startBootstrapForeground()

        val contentPlayer = ContentSessionPlayer(
            player = engine.contentPlayer,
            playbackManager = manager,
            sessionController = sessionController
        )
        val mixPlayer = MixSessionPlayer(
            playbackManager = manager,
            sessionController = sessionController,
            stateMapper = sessionStateMapper
        )
        val router = SessionRouterPlayer(
            playbackManager = manager,
            contentSessionPlayer = contentPlayer,
            mixSessionPlayer = mixPlayer
        )

        contentSessionPlayer = contentPlayer
        mixSessionPlayer = mixPlayer
        sessionRouterPlayer = router

        // The router is the session's player, so controller commands reach it and it chooses the
        // content or mix player.
        mediaSession = MediaSession.Builder(this, router).build()

        // Collection starts only after every player field and the session are assigned, because
        // the collector reads them.
        observeState()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // Stops only when nothing is playing and no content, white noise or preset mix is loaded;
        // otherwise the request is ignored and the service keeps running.
        if (intent?.action == ACTION_MAY_STOP) {
            val state = manager.state.value
            val hasMixActive = state.isContentActive || state.whiteNoises.isNotEmpty() || state.presetMixId != null
            if (!state.isAnyPlaying && !hasMixActive) {
                notificationRenderer.clear()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Stops the service whenever the app task is removed, even during playback.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        // Clears the notification and releases the session before disposing the players, and
        // cancels the scope last.
        notificationRenderer.clear()
        mediaSession?.release()
        mediaSession = null
        contentSessionPlayer?.dispose()
        contentSessionPlayer = null
        mixSessionPlayer?.dispose()
        mixSessionPlayer = null
        sessionRouterPlayer = null
        serviceScope.cancel()
        super.onDestroy()
    }

    private fun observeState() {
        serviceScope.launch {
            manager.state.collectLatest { state ->
                sessionRouterPlayer?.onPlaybackStateChanged(state)
                // Reconciling before maybeAutoAdvance lets a newly observed launch clear the
                // in-flight flag, so a completion in the same state can be acted on.
                reconcileAutoAdvanceState(state)
                maybeAutoAdvance(state)

                val session = mediaSession ?: return@collectLatest
                notificationRenderer.render(this@PlaybackService, session, state)
            }
        }
    }

    private fun startBootstrapForeground() {
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle("DeepSleep")
            .setContentText("正在准备播放")
            .setContentIntent(createContentIntent())
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
    }

    fun createContentIntent(): PendingIntent {
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // The fixed request code 2001 together with FLAG_UPDATE_CURRENT means repeated calls reuse
        // one PendingIntent and refresh its intent.
        return PendingIntent.getActivity(
            this,
            2001,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun createNotificationChannelIfNeeded() {
        // Notification channels exist only from API 26; on older versions the channel id is simply
        // ignored.
        if (Build.VERSION.SDK_INT < 26) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Playback",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Sleep audio playback controls"
            setShowBadge(false)
        }
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
    }

    private fun maybeAutoAdvance(state: PlaybackUiState) {
        if (autoAdvanceInFlight) return

        // Content completion is checked first. If both ids rose in one emission, the mix
        // completion waits for a later emission. For example, id 3 against a watermark of 2 is
        // processed and the watermark becomes 3.
        if (state.contentCompletedEventId > lastHandledContentCompletedEventId) {
            lastHandledContentCompletedEventId = state.contentCompletedEventId
            // A true result ends handling here and clears any pending auto-advance without
            // advancing.
            if (manager.onContentEpisodeCompleted(state.contentCompletedEventId)) {
                autoAdvanceInFlight = false
                pendingAutoAdvanceLaunchBase = null
                return
            }

            if (shouldAutoAdvance(state)) {
                autoAdvanceInFlight = true
                pendingAutoAdvanceLaunchBase = state.playbackLaunchEventId
                serviceScope.launch {
                    sessionController.playNext(userInitiated = false)
                }
                return
            }

            // When there is no next item and an episode timer is running, the timer is cancelled
            // and all playback is stopped.
            if (manager.timerState.value.isEpisodeTimer) {
                manager.cancelTimer()
                serviceScope.launch { manager.stopAll() }
            }
            return
        }

        if (state.mixCompletedEventId > lastHandledMixCompletedEventId) {
            lastHandledMixCompletedEventId = state.mixCompletedEventId
            if (shouldAutoAdvance(state)) {
                autoAdvanceInFlight = true
                pendingAutoAdvanceLaunchBase = state.playbackLaunchEventId
                serviceScope.launch {
                    sessionController.playNext(userInitiated = false)
                }
            }
            return
        }
    }

    private fun reconcileAutoAdvanceState(state: PlaybackUiState) {
        // Example: with a pending base of 5, a state whose launch id is 6 clears the in-flight
        // flag and the base.
        val launchedAfterPending = pendingAutoAdvanceLaunchBase?.let { pending ->
            state.playbackLaunchEventId > pending
        } ?: false
        if (launchedAfterPending) {
            autoAdvanceInFlight = false
            pendingAutoAdvanceLaunchBase = null
            return
        }

        // An idle state also releases a pending advance, so an advance that never launched cannot
        // block later ones.
        val idle = !state.isContentActive && state.whiteNoises.isEmpty() && state.presetMixId == null
        if (idle && pendingAutoAdvanceLaunchBase != null) {
            autoAdvanceInFlight = false
            pendingAutoAdvanceLaunchBase = null
        }
    }

    private fun shouldAutoAdvance(state: PlaybackUiState): Boolean {
        val queue = state.queueItems
        if (queue.isEmpty()) return false

        return when (state.playMode) {
            // SEQUENTIAL advances only from a non-last valid index. With 3 items, lastIndex is 2,
            // so indexes 0 and 1 advance, while 2 and -1 do not. The other modes advance whenever
            // the queue is non-empty.
            PlayMode.SEQUENTIAL -> state.currentQueueIndex in 0 until queue.lastIndex
            PlayMode.LIST_REPEAT -> queue.isNotEmpty()
            PlayMode.SHUFFLE -> queue.isNotEmpty()
            PlayMode.SINGLE_REPEAT -> queue.isNotEmpty()
        }
    }

    companion object {
        /**
         * onStartCommand compares incoming intent actions against this value.
         */
        const val ACTION_MAY_STOP = "com.jalvirix.rumian.data.player.service.ACTION_MAY_STOP"
        const val CHANNEL_ID = "sleep_playback"
        const val NOTIFICATION_ID = 1101
    }
}
