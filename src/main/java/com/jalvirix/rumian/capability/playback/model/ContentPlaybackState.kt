/*
 * Snapshot of one content item in playback: its identity and source, its display data, and its
 * progress and preview timing; only type, id and uri have no default.
 */
package com.jalvirix.rumian.capability.playback.model

import android.net.Uri

data class ContentPlaybackState(
    val type: ContentType,
    val id: Long,
    val uri: Uri,
    val title: String? = null,
    val subtitle: String? = null,
    val coverUrl: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val isPlaying: Boolean = false,
    val isLoading: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val isPreview: Boolean = false,
    val previewDurationSec: Int? = null,
    val previewStartedAtMs: Long? = null,
)
