package com.jalvirix.rumian.capability.sleepmonitor.audio

/**
 * Capture mode of the sleep monitor and what it allows for ambient levels and event detection.
 */
enum class SleepAudioCaptureMode {
    /** Capture without app-owned playback. */
    NORMAL,

    /** App playback through headphones. */
    HEADPHONE_PLAYBACK,

    /** App playback through the speaker with echo cancellation. */
    SPEAKER_AEC,

    /** App playback through the speaker without echo cancellation. */
    SPEAKER_LIMITED,

    /** Speaker playback has stopped; sound events are not detected in this mode. */
    POST_PLAYBACK_GUARD;

    val appPlaybackActive: Boolean
        get() = this == HEADPHONE_PLAYBACK || this == SPEAKER_AEC || this == SPEAKER_LIMITED

    /**
     * Speaker playback may be captured by the microphone, so only NORMAL and headphone levels
     * count as reliable.
     */
    val ambientLevelReliable: Boolean
        get() = this == NORMAL || this == HEADPHONE_PLAYBACK

    /**
     * Speaker modes are still reported even though they are not reliable.
     */
    val ambientLevelReportable: Boolean
        get() = this != POST_PLAYBACK_GUARD

    val eventDetectionAllowed: Boolean
        get() = this != POST_PLAYBACK_GUARD
}
