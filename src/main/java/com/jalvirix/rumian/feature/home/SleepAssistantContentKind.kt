/*
 * Five sleep-assistant content kinds; the Audio label depends on contentType.
 */
package com.jalvirix.rumian.feature.home

enum class SleepAssistantContentKind {
    WhiteNoise,
    Mix,
    Meditation,
    Story,
    Audio,
}
