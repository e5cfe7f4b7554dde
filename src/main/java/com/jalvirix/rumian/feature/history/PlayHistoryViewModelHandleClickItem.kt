/*
 * Routes a tap on a play-history row by its targetType: a missing or invalid id shows the
 * unavailable toast, types 2 and 3 open detail pages, and the mix, content and temp-mix types
 * start playback through runPlayActionWithInlineLoading. Each play path passes a predicate over
 * playback state that says when the launch has taken effect, plus the action that starts it. The
 * user-mix path reads the session first and sends logged-out users to login.
 */
package com.jalvirix.rumian.feature.history

import com.jalvirix.rumian.capability.playback.model.ContentType
import kotlinx.coroutines.flow.first

internal suspend fun PlayHistoryViewModel.handleClickItemSteps(item: PlayHistoryItemUi) {
        when (item.targetType) {
            1 -> {
                val mixId = item.targetId
                // A null or non-positive id is rejected before any launch; the same guard repeats
                // for each type that uses an id.
                if (mixId == null || mixId <= 0L) {
                    _effect.emit(PlayHistoryUiEffect.ShowToast("当前音频暂不可用"))
                    return
                }
                // The predicate accepts only a launch event newer than the last accepted one that
                // loaded this preset mix with target type 1, has at least one white noise and has
                // finished playback loading, so a state left over from an earlier play does not
                // count.
                runPlayActionWithInlineLoading(
                    item = item,
                    expectedSatisfied = { state, lastAcceptedEventId ->
                        state.playbackLaunchEventId > lastAcceptedEventId &&
                            state.presetMixId == mixId &&
                            state.presetMixTargetType == 1 &&
                            state.whiteNoises.isNotEmpty() &&
                            !state.isPlaybackLoading
                    },
                    playAction = { launchPresetMix(mixId) },
                )
            }

            // Types 2 and 3 do not play here; a valid id only navigates to the matching detail
            // page.
            2 -> {
                val meditationId = item.targetId
                if (meditationId == null || meditationId <= 0L) {
                    _effect.emit(PlayHistoryUiEffect.ShowToast("当前音频暂不可用"))
                    return
                }
                _effect.emit(
                    PlayHistoryUiEffect.NavigateToMeditationDetail(
                        meditationId = meditationId,
                    ),
                )
            }

            3 -> {
                val storyId = item.targetId
                if (storyId == null || storyId <= 0L) {
                    _effect.emit(PlayHistoryUiEffect.ShowToast("当前音频暂不可用"))
                    return
                }
                _effect.emit(PlayHistoryUiEffect.NavigateToStoryDetail(storyId = storyId))
            }

            4 -> {
                val contentId = item.targetId
                if (contentId == null || contentId <= 0L) {
                    _effect.emit(PlayHistoryUiEffect.ShowToast("当前音频暂不可用"))
                    return
                }
                // Type 4 plays inline by contentType: 1 is meditation, 2 is story, and any other
                // value gets the unavailable toast. For example, contentId 7 with contentType 2
                // calls launchStory(7) and waits for a newer launch whose content is STORY with id
                // 7 and nothing loading.
                when (item.contentType) {
                    1 -> {
                        runPlayActionWithInlineLoading(
                            item = item,
                            expectedSatisfied = { state, lastAcceptedEventId ->
                                state.playbackLaunchEventId > lastAcceptedEventId &&
                                    state.contentType == ContentType.MEDITATION &&
                                    state.contentId == contentId &&
                                    !state.isContentLoading &&
                                    !state.isPlaybackLoading
                            },
                            playAction = { launchMeditation(id = contentId) },
                        )
                    }

                    2 -> {
                        runPlayActionWithInlineLoading(
                            item = item,
                            expectedSatisfied = { state, lastAcceptedEventId ->
                                state.playbackLaunchEventId > lastAcceptedEventId &&
                                    state.contentType == ContentType.STORY &&
                                    state.contentId == contentId &&
                                    !state.isContentLoading &&
                                    !state.isPlaybackLoading
                            },
                            playAction = { launchStory(id = contentId) },
                        )
                    }

                    else -> {
                        _effect.emit(PlayHistoryUiEffect.ShowToast("当前音频暂不可用"))
                    }
                }
            }

            5 -> {
                // first() suspends until the session flow yields a value and reads that single
                // snapshot. The login check runs before the id check, so a logged-out user with
                // targetId 0 goes to login rather than seeing the toast.
                val session = userSessionManager.sessionFlow.first()
                if (!session.isLoggedIn || session.userId <= 0L) {
                    _effect.emit(PlayHistoryUiEffect.NavigateToLogin)
                    return
                }
                val userMixId = item.targetId
                if (userMixId == null || userMixId <= 0L) {
                    _effect.emit(PlayHistoryUiEffect.ShowToast("当前音频暂不可用"))
                    return
                }
                // Same check as the preset path, but it matches presetMixTargetType 5.
                runPlayActionWithInlineLoading(
                    item = item,
                    expectedSatisfied = { state, lastAcceptedEventId ->
                        state.playbackLaunchEventId > lastAcceptedEventId &&
                            state.presetMixId == userMixId &&
                            state.presetMixTargetType == 5 &&
                            state.whiteNoises.isNotEmpty() &&
                            !state.isPlaybackLoading
                    },
                    playAction = { launchUserMix(id = userMixId) },
                )
            }
            // The temp-mix predicate ignores the event id and only requires loaded white noises
            // with neither playback nor content still loading.
            6 -> {
                runPlayActionWithInlineLoading(
                    item = item,
                    expectedSatisfied = { state, _ ->
                        state.whiteNoises.isNotEmpty() &&
                            !state.isPlaybackLoading &&
                            !state.isContentLoading
                    },
                    playAction = { restoreTempMixAndSelect(item = item) },
                )
            }

            else -> Unit
        }
}
