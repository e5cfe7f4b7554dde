/*
 * Models where a search result leads as a sealed set of destinations, each carrying the identifier
 * that destination needs.
 */
package com.jalvirix.rumian.feature.search

sealed interface SearchNavigationTarget {
    data class Player(
        val type: String,
        val id: Long,
    ) : SearchNavigationTarget

    data class Sound(
        val id: Long,
    ) : SearchNavigationTarget

    data class MeditationDetail(
        val id: Long,
    ) : SearchNavigationTarget

    data class StoryDetail(
        val id: Long,
    ) : SearchNavigationTarget

    data class BreathingDetail(
        val patternId: String,
    ) : SearchNavigationTarget
}
