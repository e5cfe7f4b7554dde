/*
 * Enumerates the six categories a search result can belong to.
 */
package com.jalvirix.rumian.feature.search

enum class SearchResultKind {
    CombinationSound,
    Sound,
    Meditation,
    Story,
    Breathing,
    Audio,
}
