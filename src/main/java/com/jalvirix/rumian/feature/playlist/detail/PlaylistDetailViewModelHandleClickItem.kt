/*
 * Routes a tapped playlist row to the matching playback launcher inside a coroutine on
 * viewModelScope, choosing by itemType and, for single content, by contentType. Each playable
 * branch goes through runPlayActionWithInlineLoading with a predicate over a state and an event
 * id; every predicate requires playbackLaunchEventId to be above that id, the state to point at
 * this item, and the listed loading flags to be false. User mixes check the session first and emit
 * a login navigation effect instead of playing. Unmatched types emit a toast effect.
 */
package com.jalvirix.rumian.feature.playlist.detail

import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.model.ContentType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

fun PlaylistDetailViewModel.handleClickItem(item: PlaylistDetailItemUi) {
    viewModelScope.launch {
        // itemType 1 is a preset mix, 2 a user mix and 3 single content; any other value only
        // shows a toast.
        when (item.itemType) {
            // Preset mix
            1 -> runPlayActionWithInlineLoading(
                item = item,
                taskStartedPredicate = { state, eventId ->
                    state.playbackLaunchEventId > eventId &&
                        state.presetMixId == item.itemId &&
                        state.presetMixTargetType == 1 &&
                        state.whiteNoises.isNotEmpty() &&
                        !state.isPlaybackLoading
                }
            ) {
                // The predicate above expects presetMixTargetType 1 and a non-empty whiteNoises
                // list for a preset mix.
                mixPlaybackLauncher.launchPresetMix(item.itemId)
            }

            // User mix, requires a logged-in session
            2 -> {
                // first() reads the current session once, so a later login does not retry this
                // tap.
                val session = userSessionManager.sessionFlow.first()
                // A userId of zero or below counts as logged out even when isLoggedIn is true.
                if (!session.isLoggedIn || session.userId <= 0L) {
                    _effect.emit(PlaylistDetailUiEffect.NavigateToLogin)
                } else {
                    // Same check as the preset branch, but the state must carry
                    // presetMixTargetType 5.
                    runPlayActionWithInlineLoading(
                        item = item,
                        taskStartedPredicate = { state, eventId ->
                            state.playbackLaunchEventId > eventId &&
                                state.presetMixId == item.itemId &&
                                state.presetMixTargetType == 5 &&
                                state.whiteNoises.isNotEmpty() &&
                                !state.isPlaybackLoading
                        }
                    ) {
                        mixPlaybackLauncher.launchUserMix(item.itemId)
                    }
                }
            }

            // Single content: 1 = meditation, 2 = story
            3 -> when (item.contentType) {
                // contentType 1 maps to ContentType.MEDITATION; the predicate also waits for
                // isContentLoading to be false.
                1 -> runPlayActionWithInlineLoading(
                    item = item,
                    taskStartedPredicate = { state, eventId ->
                        state.playbackLaunchEventId > eventId &&
                            state.contentType == ContentType.MEDITATION &&
                            state.contentId == item.itemId &&
                            !state.isContentLoading &&
                            !state.isPlaybackLoading
                    }
                ) {
                    contentPlaybackLauncher.launch(ContentType.MEDITATION, item.itemId)
                }

                // contentType 2 maps to ContentType.STORY; other values fall through to a toast.
                2 -> runPlayActionWithInlineLoading(
                    item = item,
                    taskStartedPredicate = { state, eventId ->
                        state.playbackLaunchEventId > eventId &&
                            state.contentType == ContentType.STORY &&
                            state.contentId == item.itemId &&
                            !state.isContentLoading &&
                            !state.isPlaybackLoading
                    }
                ) {
                    contentPlaybackLauncher.launch(ContentType.STORY, item.itemId)
                }

                else -> _effect.emit(PlaylistDetailUiEffect.ShowToast("当前音频暂不可用"))
            }

            else -> _effect.emit(PlaylistDetailUiEffect.ShowToast("当前内容不支持播放"))
        }
    }
}
