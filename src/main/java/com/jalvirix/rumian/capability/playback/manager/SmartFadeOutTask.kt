package com.jalvirix.rumian.capability.playback.manager

/** Fades all playback out over one minute, then stops it. */
internal class SmartFadeOutTask(private val impl: AudioPlaybackManagerImpl) {
    suspend fun run() {
        // 60_000 ms is the one-minute fade the class comment describes.
        impl.coordinator.smartFadeOutAndStop(60_000L)
    }
}
