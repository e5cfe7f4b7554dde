/*
 * Refreshes the mentor audios for a story unless the refresh is not forced and the repository
 * reports the cached audios are still fresh. The loading flag is set around the refresh.
 */
package com.jalvirix.rumian.feature.story

import kotlinx.coroutines.flow.update

internal suspend fun StoryDetailViewModel.refreshAudiosForMentor(force: Boolean, storyId: Long, mentorId: Long) {
    if (!force) {
        val shouldRefresh = runCatching {
            // 6 * 60 * 60 * 1000 = 21,600,000 ms, or six hours.
            contentMentorRepository.shouldRefreshAudios(
                contentType = 2,
                contentId = storyId,
                mentorId = mentorId,
                thresholdMillis = 6 * 60 * 60 * 1000L,
            )
        }
        // Only an explicit false skips the refresh. An exception (null) or true falls through.
        if (shouldRefresh.getOrNull() == false) {
            _uiState.update { it.copy(isLoading = false) }
            return
        }
    }

    _uiState.update { it.copy(isLoading = true) }
    val refreshResult = runCatching {
        contentMentorRepository.refreshAudios(contentType = 2, contentId = storyId, mentorId = mentorId)
    }
    // An exception or any non-true result shows a toast.
    val ok = refreshResult.getOrNull() == true
    if (!ok) {
        _effect.emit(StoryDetailUiEffect.ShowToast("导师声音加载失败"))
    }
    _uiState.update { it.copy(isLoading = false) }
}
