/*
 * Resolves every playable user-mix track concurrently, keeping input order. An empty list throws,
 * and a failure in any track cancels the rest.
 */
package com.jalvirix.rumian.capability.playback.launcher

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun MixPlaybackLauncherImpl.resolveUserMixTracks(
    playableItems: List<UserMixPlayableTrack>,
): List<ResolvedUserMixTrack> = coroutineScope {
    if (playableItems.isEmpty()) {
        throw IllegalStateException("音频资源暂不可用，请稍后再试")
    }

    // Unlike combination tracks, these items are neither filtered nor capped.
    val resolved = playableItems.map { item ->
        async { resolveUserMixTrack(item) }
    }.awaitAll()

    if (resolved.size != playableItems.size) {
        throw IllegalStateException("音频资源暂不可用，请稍后再试")
    }
    resolved
}
