/*
 * Holds a playback URL and an expiresIn value, both nullable.
 */
package com.jalvirix.rumian.core.network.dto

data class BreathingBackgroundAudioPlayDto(
    val playUrl: String? = null,
    val expiresIn: Long? = null,
)
