/*
 * Event types a classification can carry; the detector keeps only YAMNET_SOUND.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

enum class SoundEventType {
    YAMNET_SOUND,
    UNKNOWN,
}
