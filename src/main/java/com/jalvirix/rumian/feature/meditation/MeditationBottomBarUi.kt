package com.jalvirix.rumian.feature.meditation

/**
 * The detail page's bottom bar as derived from playback. progress runs from 0 to 100; ids are null
 * while the player holds no track of the meditation shown.
 */
data class MeditationBottomBarUi(
    val audioId: Long? = null,
    val isVisible: Boolean = false,
    val isPlaying: Boolean = false,
    val selectedMeditationId: Long? = null,
    val playingAudioId: Long? = null,
    val progress: Float = 0f,
)
