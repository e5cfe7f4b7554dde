/*
 * Captures bottom player playback as one value: white noise tracks, an optional preset mix with
 * its recipe, and optional content with its playing flag.
 */
package com.jalvirix.rumian.app.bottomplayer

import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack

internal data class BottomPlayerPlaybackSnapshot(
    val whiteNoises: List<WhiteNoiseTrack>,
    val presetMixId: Long?,
    val presetMixTitle: String?,
    val presetMixCoverUrl: String?,
    val presetMixTargetType: Int?,
    val presetMixRecipe: List<MixTrackRecipe>,
    val contentType: ContentType?,
    val contentId: Long?,
    val contentTitle: String?,
    val contentSubtitle: String?,
    val contentCoverUrl: String?,
    val isContentPlaying: Boolean,
) {
    /**
     * Content counts as active only when both type and id are non-null; titles or covers alone
     * don't make it active.
     */
    val isContentActive: Boolean
        get() = contentType != null && contentId != null
}
