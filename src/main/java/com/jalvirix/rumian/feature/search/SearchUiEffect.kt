/*
 * Requests the search UI carries out: navigating to a target or showing a toast.
 */
package com.jalvirix.rumian.feature.search

sealed interface SearchUiEffect {
    data class Navigate(
        val target: SearchNavigationTarget,
    ) : SearchUiEffect

    data class ShowToast(
        val message: String,
    ) : SearchUiEffect
}
