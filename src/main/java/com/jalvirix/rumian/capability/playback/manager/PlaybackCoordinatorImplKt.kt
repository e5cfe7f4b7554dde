/*
 * Turns sound IDs into a mix key: positive IDs only, with duplicates removed, sorted ascending and
 * capped at three.
 */
package com.jalvirix.rumian.capability.playback.manager

internal fun List<Long>.toMixSoundSignature(): List<Long> {
    return this.filter { it > 0 }.distinct().sorted().take(3)
}
