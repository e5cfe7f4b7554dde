/*
 * Frequency weightings a level reading can use; A is the only one.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

enum class SoundLevelWeighting {
    A,
}
