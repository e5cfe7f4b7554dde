/*
 * Describes one mentor entry with an optional title and avatar, plus default and selected flags.
 */
package com.jalvirix.rumian.feature.content

data class MentorSelectorUi(
    val id: Long,
    val name: String,
    val title: String?,
    val avatar: String?,
    val isDefault: Boolean,
    val selected: Boolean,
)
