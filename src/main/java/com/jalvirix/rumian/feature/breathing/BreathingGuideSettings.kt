/*
 * Holds the breathing guide preferences; these defaults match the fallbacks the store uses when a
 * key is missing.
 */
package com.jalvirix.rumian.feature.breathing

data class BreathingGuideSettings(
    val style: BreathingGuideStyle = BreathingGuideStyle.REGULAR,
    val hapticEnabled: Boolean = false,
    val voicePromptEnabled: Boolean = true,
    val keepScreenOn: Boolean = false
)
