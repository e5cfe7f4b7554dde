/*
 * Holds one view of sleep playback state for the UI: the white noise tracks, an optional preset
 * mix and optional current content.
 */
package com.jalvirix.rumian.feature.sleep

import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack

internal data class SleepPlaybackUiSnapshot(
    val whiteNoises: List<WhiteNoiseTrack>,
    val presetMixId: Long?,
    val presetMixTitle: String?,
    val presetMixCoverUrl: String?,
    val presetMixTargetType: Int?,
    val contentType: ContentType?,
    val contentId: Long?,
    val contentTitle: String?,
    val contentCoverUrl: String?,
    val contentCoverResourceId: Long?,
    val contentCoverVersion: Int?,
    val isContentPlaying: Boolean,
) {
    /**
     * Content counts as active only when both its type and its id are set. A title or cover alone
     * does not make it active.
     */
    val isContentActive: Boolean
        get() = contentType != null && contentId != null
}
