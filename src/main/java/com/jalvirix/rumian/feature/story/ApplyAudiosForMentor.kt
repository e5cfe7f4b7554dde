/*
 * Builds the story detail track list from the given audio entities and clears the loading flag,
 * all in one state update.
 */
package com.jalvirix.rumian.feature.story

import com.jalvirix.rumian.core.database.entity.AudioEntity
import kotlinx.coroutines.flow.update

suspend fun StoryDetailViewModel.applyAudiosForMentor(list: List<AudioEntity>) {
    _uiState.update { state ->
        state.copy(
            tracks = list.mapIndexed { idx, audio ->
                val vipOnly = audio.isVipOnly == 1
                // Only isVipOnly == 1 counts as VIP-only; the lock depends on the current
                // hasVipAccess, and applyVipAccess recalculates it when access changes.
                StoryTrackUi(
                    id = audio.id,
                    // Falls back to the 1-based list position when no chapter number is set
                    index = if (audio.chapterNo > 0) audio.chapterNo else (idx + 1),
                    title = audio.title ?: "",
                    durationText = formatDuration(audio.duration),
                    isVipOnly = vipOnly,
                    isLocked = vipOnly && !hasVipAccess,
                )
            },
            isLoading = false,
        )
    }
}
