/*
 * Groups changed and deleted sound-category links with a server version; missing lists default to
 * empty, and needSync defaults to false.
 */
package com.jalvirix.rumian.core.network.dto

data class SoundCategoryRefSyncResponse(
    val changedRefs: List<SoundCategoryRefSyncItemDto> = emptyList(),
    val deletedRefs: List<SoundCategoryRefDeletedDto> = emptyList(),
    val serverVersion: Int = 0,
    val needSync: Boolean = false,
)
