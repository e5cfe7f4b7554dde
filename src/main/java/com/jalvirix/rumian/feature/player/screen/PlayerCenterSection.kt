/*
 * Renders the mix control area for the first three tracks, turning each track's icon code into a
 * text label and passing both click callbacks straight through to the caller; nothing is drawn
 * while hidden.
 */
package com.jalvirix.rumian.feature.player.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jalvirix.rumian.capability.playback.model.WhiteNoiseTrack
import com.jalvirix.rumian.core.ui.theme.decodeIconfontCode
import com.jalvirix.rumian.feature.player.component.MixControlArea

/**
 * Center content showing the mix control area for up to three tracks.
 * When [visible] is false nothing is rendered.
 */
@Composable
fun PlayerCenterSection(
    visible: Boolean,
    tracks: List<WhiteNoiseTrack>,
    onTrackClick: (Long) -> Unit,
    onCenterClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    if (!visible) return

    // Labels and tracks both come from take(3), so they line up by index; a null icon code, or one
    // that decodes to blank text, gets the ♪ label.
    val items = tracks.take(3).map { track ->
        decodeIconfontCode(track.iconCode.orEmpty()).ifBlank { "♪" }
    }

    MixControlArea(
        tracks = tracks.take(3),
        labels = items,
        onTrackClick = onTrackClick,
        onCenterClick = onCenterClick,
        modifier = modifier
            .fillMaxSize()
            .padding(top = 60.dp),
    )
}
