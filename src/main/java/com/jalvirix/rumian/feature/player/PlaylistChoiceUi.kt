/*
 * Display data for one playlist option; only id, name and itemCount have no defaults.
 */
package com.jalvirix.rumian.feature.player

data class PlaylistChoiceUi(
    val id: Long,
    val name: String,
    val coverUrl: String = "",
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val itemCount: Int,
)
