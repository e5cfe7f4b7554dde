/*
 * Declares suspending next and previous track navigation for implementers.
 */
package com.jalvirix.rumian.capability.playback.session

interface PlaybackNavigator {
    suspend fun playNext()
    suspend fun playPrevious()
}
