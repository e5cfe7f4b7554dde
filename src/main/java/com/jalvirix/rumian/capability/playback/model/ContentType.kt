/*
 * Kinds of playable content, each tied to an integer serverValue.
 */
package com.jalvirix.rumian.capability.playback.model

enum class ContentType(val serverValue: Int) {
    MEDITATION(1),
    STORY(2),
}
