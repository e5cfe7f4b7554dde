/*
 * Holds everything the meditation detail screen renders; each property has a default, so a
 * no-argument instance is a valid starting state.
 */
package com.jalvirix.rumian.feature.meditation

import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity
import com.jalvirix.rumian.feature.content.MentorSelectorUi

/**
 * Every property is a val, so a change means a new instance, for example one made with the
 * generated copy().
 */
data class MeditationDetailUiState(
    val meditation: ContentCollectionEntity? = null,
    val tracks: List<TrackUi> = emptyList(),
    val mentors: List<MentorSelectorUi> = emptyList(),
    val selectedMentorId: Long? = null,
    val isMentorLoading: Boolean = false,
    val playingAudioId: Long? = null,
    val isPlaying: Boolean = false,
    val isFavorited: Boolean = false,
    val favoriteSyncing: Boolean = false,
    val favoriteSubmitting: Boolean = false,
    val favoriteErrorMessage: String? = null,
    val mini: MeditationBottomBarUi = MeditationBottomBarUi()
)
