/*
 * Turns playback UI state into a media-style foreground notification and skips renders whose
 * visible content equals the last one shown. render first maps state to a Payload. A null payload
 * means nothing is loaded, so the remembered payload is cleared and the service leaves the
 * foreground, removing the notification. Otherwise, artwork is loaded through
 * NotificationArtworkLoader and startForeground is called on the given service. lastPayload is the
 * only state; clear and a cancelled artwork load reset it.
 */
package com.jalvirix.rumian.capability.playback.service

import android.app.Service
import androidx.core.app.NotificationCompat
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaStyleNotificationHelper
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException

@Singleton
class NotificationRendererImpl @Inject constructor(
    private val artworkLoader: NotificationArtworkLoader,
) : NotificationRenderer {

    /**
     * Only these four fields decide whether a new notification is posted; data class equality
     * drives the check in render.
     */
    private data class Payload(
        val title: String,
        val subtitle: String?,
        val coverUrl: String?,
        val ongoing: Boolean
    )

    private var lastPayload: Payload? = null

    override suspend fun render(service: PlaybackService, session: MediaSession, state: PlaybackUiState) {
        val payload = state.toPayload()
        if (payload == null) {
            clear()
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
            return
        }

        if (payload == lastPayload) return
        // Recorded before the suspending load, which is why a cancelled load must undo it.
        lastPayload = payload

        val largeIcon = if (payload.coverUrl.isNullOrBlank()) {
            artworkLoader.fallback()
        } else {
            // A failed load falls back to the bundled artwork. The service's collectLatest cancels
            // a load when a newer state arrives; the payload is then forgotten so that state
            // renders even when it is equal.
            try {
                artworkLoader.load(payload.coverUrl)
            } catch (e: CancellationException) {
                lastPayload = null
                throw e
            } ?: artworkLoader.fallback()
        }

        // On Android 8 and later, a channel with this id must already exist for the notification
        // to appear.
        val notification = NotificationCompat.Builder(service, "sleep_playback")
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(payload.title)
            .setContentText(payload.subtitle)
            .setContentIntent(service.createContentIntent())
            .setLargeIcon(largeIcon)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setOngoing(payload.ongoing)
            .setSilent(true)
            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setStyle(MediaStyleNotificationHelper.MediaStyle(session))
            .build()

        // Posting under the same id each time replaces the existing notification instead of adding
        // another.
        service.startForeground(1101, notification)
    }

    override fun clear() {
        lastPayload = null
    }

    // 内容/混音/预设任意存在才启动前台通知
    private fun PlaybackUiState.toPayload(): Payload? {
        // Example: a state with only whiteNoises non-empty yields a payload, while one with
        // contentType set but contentId null, and nothing else, yields null.
        val hasAnyMeaningfulState =
            (contentType != null && contentId != null)
                || whiteNoises.isNotEmpty()
                || (presetMixId != null && presetMixTargetType != null)
        if (!hasAnyMeaningfulState) return null
        return Payload(
            title = notificationTitle,
            subtitle = notificationSubtitle,
            coverUrl = notificationCoverUrl,
            ongoing = isAnyPlaying
        )
    }
}
