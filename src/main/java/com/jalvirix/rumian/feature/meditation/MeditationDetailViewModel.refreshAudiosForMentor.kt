/*
 * Reloads the mentor voice audios for a meditation, with isLoading set around the call. Unless
 * forced, the repository's interval check can skip the network call. A failed refresh surfaces as
 * a toast.
 */
package com.jalvirix.rumian.feature.meditation

import kotlinx.coroutines.flow.update

internal suspend fun MeditationDetailViewModel.refreshAudiosForMentor(
    force: Boolean,
    meditationId: Long,
    mentorId: Long
) {
    if (!force) {
        // Refresh at most every six hours; on lookup failure, refresh anyway.
        val shouldRefresh = runCatching {
            contentMentorRepository.shouldRefreshAudios(
                1,
                meditationId,
                mentorId,
                6 * 60 * 60 * 1000L
            )
        }.getOrDefault(true)

        if (!shouldRefresh) {
            // Loading is cleared even when skipped.
            _uiState.update { it.copy(isLoading = false) }
            return
        }
    }

    _uiState.update { it.copy(isLoading = true) }

    val refreshResult = runCatching {
        contentMentorRepository.refreshAudios(
            1,
            meditationId,
            mentorId
        )
    }
    // A thrown exception and a false result both count as failure.
    if (refreshResult.getOrDefault(false).not()) {
        _effect.emit(MeditationDetailUiEffect.ShowToast("导师声音加载失败"))
    }

    _uiState.update { it.copy(isLoading = false) }
}
