/*
 * Picks the playable tracks of a combination and resolves them concurrently. The launch fails if
 * no track qualifies or if any track fails to resolve.
 */
package com.jalvirix.rumian.capability.playback.launcher

import com.jalvirix.rumian.core.database.entity.SoundEntity
import com.jalvirix.rumian.core.network.dto.CombinationPlayDto
import com.jalvirix.rumian.core.network.dto.CombinationTrackPlayDto
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun MixPlaybackLauncherImpl.resolveCombinationTracks(
    tracks: List<CombinationTrackPlayDto>,
    soundMap: Map<Int, SoundEntity>,
    parent: CombinationPlayDto,
    forcePreview: Boolean,
): List<ResolvedCombinationTrack> = coroutineScope {
    // Only the first three tracks with a valid sound id are played.
    val selected = tracks
        .filter { (it.soundId ?: 0) > 0 }
        .take(3)
    // Tracks with a null or non-positive sound id are dropped first, so a list made only of such
    // tracks ends here.
    if (selected.isEmpty()) {
        throw IllegalStateException("音频资源暂不可用，请稍后再试")
    }

    // Each track resolves in its own async child. awaitAll keeps input order, and a failure in one
    // child cancels the others.
    val resolved = selected.map { track ->
        async { resolveCombinationTrack(track, soundMap, parent, forcePreview) }
    }.awaitAll()

    if (resolved.size != selected.size) {
        throw IllegalStateException("音频资源暂不可用，请稍后再试")
    }
    resolved
}
