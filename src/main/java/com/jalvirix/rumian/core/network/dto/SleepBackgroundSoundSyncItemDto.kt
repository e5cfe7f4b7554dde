/*
 * Sound item with required id and soundId; nullable name and image have no defaults, so they must
 * be passed.
 */
package com.jalvirix.rumian.core.network.dto

data class SleepBackgroundSoundSyncItemDto(
    val id: Long,
    val name: String?,
    val image: String?,
    val soundId: Int,
    val sort: Int? = null,
    val isEnabled: Int? = null,
    val version: Int? = null
)
