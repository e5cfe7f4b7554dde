/*
 * Server version plus the icon fonts to sync; needSync defaults to false and the list to empty.
 */
package com.jalvirix.rumian.core.network.dto

data class IconfontSyncResponse(
    val serverVersion: Int,
    val needSync: Boolean = false,
    val iconfonts: List<IconfontDto> = emptyList(),
)
