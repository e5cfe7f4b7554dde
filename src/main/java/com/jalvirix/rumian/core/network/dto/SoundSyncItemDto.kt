/*
 * Describes one changed sound within SoundSyncResponse.changedSounds; only id is required, and
 * every other field defaults to null when missing.
 */
package com.jalvirix.rumian.core.network.dto

data class SoundSyncItemDto(
    val id: Int,
    val categoryId: Int? = null,
    val name: String? = null,
    val iconCode: String? = null,
    val color: String? = null,
    val sort: Int? = null,
    val isEnabled: Int? = null,
    val version: Int? = null,
    val accessType: Int? = null,
    val durationSec: Int? = null,
)
