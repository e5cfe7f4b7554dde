/*
 * Holds one discover entry as read-only values; only id and title are required, and the rest
 * default to null, an empty list or false.
 */
package com.jalvirix.rumian.feature.discover

import com.jalvirix.rumian.core.ui.image.ImageResourceRef

data class DiscoverCard(
    val id: Long,
    val title: String,
    val subtitle: String? = null,
    val tag: String? = null,
    val imageUrl: String? = null,
    val imageRef: ImageResourceRef? = null,
    val iconCodes: List<String> = emptyList(),
    val topRightTag: Int? = null,
    val isVip: Boolean = false,
    val colorHex: String? = null,
    val routeKey: String? = null
)
