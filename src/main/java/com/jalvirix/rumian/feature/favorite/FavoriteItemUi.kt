/*
 * Holds one favorite entry's display data; every field after subtitle has a default, so callers
 * pass only what they have.
 */
package com.jalvirix.rumian.feature.favorite

/**
 * Each of the three sound slots pairs a nullable icon code with a nullable name.
 */
data class FavoriteItemUi(
    val favoriteId: Long,
    val targetType: Int,
    val targetId: Long,
    val contentType: Int?,
    val title: String,
    val subtitle: String,
    val coverUrl: String = "",
    val tag: String? = null,
    val colorHex: String? = null,
    val backgroundColor: String? = null,
    val sound1IconCode: String? = null,
    val sound2IconCode: String? = null,
    val sound3IconCode: String? = null,
    val sound1Name: String? = null,
    val sound2Name: String? = null,
    val sound3Name: String? = null
)
