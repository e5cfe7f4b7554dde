/*
 * Carries the display data for one search result, with a kind that marks sound results and a
 * navigation target.
 */
package com.jalvirix.rumian.feature.search

import com.jalvirix.rumian.core.ui.image.ImageResourceRef

data class SearchResultUi(
    val stableKey: String,
    val id: Long,
    val kind: SearchResultKind,
    val title: String,
    val badge: String,
    val tags: List<String>,
    val isVip: Boolean = false,
    val imageUrl: String?,
    val imageRef: ImageResourceRef?,
    val iconCode: String? = null,
    val colorHex: String? = null,
    val isEnabled: Int = 1,
    val target: SearchNavigationTarget,
) {
    /**
     * Computed from kind on every read rather than stored, so it can never disagree with kind.
     */
    val isSound: Boolean
        get() = kind == SearchResultKind.Sound
}
