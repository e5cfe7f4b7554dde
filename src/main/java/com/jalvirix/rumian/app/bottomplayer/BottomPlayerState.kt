/*
 * Immutable snapshot of what the bottom player bar shows: whether it is visible, which route it
 * opens, cover and title data for a preset mix or a content item, playback flags, and the
 * white-noise tracks with a mix recipe list.
 */
package com.jalvirix.rumian.app.bottomplayer

import androidx.compose.ui.text.AnnotatedString
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.MixTrackRecipe
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack

/**
 * As a data class, updates are made with copy() and equality compares all seventeen fields; the
 * defaults describe a hidden bar whose routeType is "mix" and routeId is 0.
 */
data class BottomPlayerState(
    val isVisible: Boolean = false,
    val routeType: String = "mix",
    val routeId: Long = 0L,
    val presetMixCoverUrl: String? = null,
    val presetMixTitle: String? = null,
    val presetMixCoverVersion: Int? = null,
    val contentCoverUrl: String? = null,
    val contentCoverResourceId: Long? = null,
    val contentCoverVersion: Int? = null,
    val title: String = "",
    val subtitle: AnnotatedString = AnnotatedString(""),
    val isAnyPlaying: Boolean = false,
    val whiteNoises: List<WhiteNoiseTrack> = emptyList(),
    val mixResetRecipe: List<MixTrackRecipe> = emptyList(),
    val contentType: ContentType? = null,
    val contentId: Long? = null,
    val isContentPlaying: Boolean = false
)
