/*
 * Pairs a tag's display name with an optional id, which stays null when none is known.
 */
package com.jalvirix.rumian.feature.content

data class ContentTagChipUi(
    val id: Long? = null,
    val name: String,
)
