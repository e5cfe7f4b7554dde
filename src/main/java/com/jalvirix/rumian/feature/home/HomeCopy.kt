/*
 * Groups greeting and mode strings with one MiniItem, compared by value.
 */
package com.jalvirix.rumian.feature.home

internal data class HomeCopy(
    val greeting: String,
    val mode: String,
    val miniItemId: MiniItem,
)
