/*
 * Picks the tracks that a mix reset acts on.
 */
package com.jalvirix.rumian.capability.playback.usecase

import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack

/** 混音设置的主轨声音（不含背景/环境声音）。无主轨声音时：内容未激活则返回全部声音，否则返回空列表。 */
internal fun PlaybackUiState.primaryMixTracks(): List<WhiteNoiseTrack> {
    val primary = whiteNoises.filter { !it.isBackground }
    if (primary.isNotEmpty()) return primary
    // So when every track is a background track and content is inactive, a reset also changes the
    // background tracks.
    return if (!isContentActive) whiteNoises else emptyList()
}
