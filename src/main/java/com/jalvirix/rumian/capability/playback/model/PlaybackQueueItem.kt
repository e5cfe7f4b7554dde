package com.jalvirix.rumian.capability.playback.model

/**
 * One entry of the playback queue: a preset mix, a user mix (id 0 or less is a free mix) or a
 * meditation / story audio.
 */
sealed interface PlaybackQueueItem {
    val title: String?
    val subtitle: String?
    val coverUrl: String?

    data class PresetMix(
        val mixId: Long,
        override val title: String?,
        override val subtitle: String?,
        override val coverUrl: String?,
    ) : PlaybackQueueItem

    data class UserMix(
        val mixId: Long,
        override val title: String?,
        override val subtitle: String?,
        override val coverUrl: String?,
    ) : PlaybackQueueItem

    data class Content(
        val audioId: Long,
        val contentType: ContentType,
        val durationSec: Int?,
        override val title: String?,
        override val subtitle: String?,
        override val coverUrl: String?,
    ) : PlaybackQueueItem
}
