/*
 * Display data for one playlist row; the cover fields default to empty or null and the count
 * defaults to zero.
 */
package com.jalvirix.rumian.feature.playlist.list

data class PlaylistItemUi(
    val id: Long,
    val name: String,
    val coverUrl: String = "",
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val itemCount: Int = 0,
    val subtitle: String = ""
)
