/*
 * Playback order modes that the UI state carries alongside the queue.
 */
package com.jalvirix.rumian.capability.playback.model

enum class PlayMode {
    SEQUENTIAL,
    SINGLE_REPEAT,
    SHUFFLE,
    LIST_REPEAT,
}
