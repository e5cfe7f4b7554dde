/*
 * Routes a tap on a favorite item by its targetType. Types 1, 4 and 5 start playback through the
 * view model's inline-loading helper, each with a predicate that recognises the playback state the
 * launch should produce. Types 2 and 3 emit navigation effects. Any other targetType matches no
 * branch and does nothing.
 */
package com.jalvirix.rumian.feature.favorite

import com.jalvirix.rumian.capability.playback.model.ContentType
import kotlinx.coroutines.flow.first

internal class HandleClickItemBlock(
    private val item: FavoriteItemUi,
    private val viewModel: FavoriteViewModel,
) {

    suspend operator fun invoke() {
        when (item.targetType) {
            // Preset mix: play inline
            1 -> {
                // The predicate accepts a state only when its playbackLaunchEventId is above
                // sinceEventId and it shows this item's mix with presetMixTargetType 1, at least
                // one white noise and no playback loading, so an older launch of the same mix id
                // does not match.
                viewModel.runPlayActionWithInlineLoading(
                    item = item,
                    isPlaying = { state, sinceEventId ->
                        state.playbackLaunchEventId > sinceEventId &&
                                state.presetMixId == item.targetId &&
                                state.presetMixTargetType == 1 &&
                                state.whiteNoises.isNotEmpty() &&
                                !state.isPlaybackLoading
                    },
                    launch = {
                        viewModel.mixPlaybackLauncher.launchPresetMix(item.targetId)
                    },
                )
            }

            // Meditation course: open detail
            2 -> viewModel._effect.emit(
                FavoriteUiEffect.NavigateToMeditationDetail(item.targetId)
            )

            // Story: open detail
            3 -> viewModel._effect.emit(
                FavoriteUiEffect.NavigateToStoryDetail(item.targetId)
            )

            // Single audio: play by its content type
            4 -> when (item.contentType) {
                // contentType 1 plays as ContentType.MEDITATION; unlike the mix branches, the
                // predicate also requires isContentLoading to be false.
                1 -> {
                    viewModel.runPlayActionWithInlineLoading(
                        item = item,
                        isPlaying = { state, sinceEventId ->
                            state.playbackLaunchEventId > sinceEventId &&
                                    state.contentType == ContentType.MEDITATION &&
                                    state.contentId == item.targetId &&
                                    !state.isContentLoading &&
                                    !state.isPlaybackLoading
                        },
                        launch = {
                            viewModel.contentPlaybackLauncher.launch(
                                ContentType.MEDITATION,
                                item.targetId
                            )
                        },
                    )
                }

                // contentType 2 plays as ContentType.STORY with the same checks; any other
                // contentType shows a toast instead of launching.
                2 -> {
                    viewModel.runPlayActionWithInlineLoading(
                        item = item,
                        isPlaying = { state, sinceEventId ->
                            state.playbackLaunchEventId > sinceEventId &&
                                    state.contentType == ContentType.STORY &&
                                    state.contentId == item.targetId &&
                                    !state.isContentLoading &&
                                    !state.isPlaybackLoading
                        },
                        launch = {
                            viewModel.contentPlaybackLauncher.launch(ContentType.STORY, item.targetId)
                        },
                    )
                }

                else -> viewModel._effect.emit(FavoriteUiEffect.ShowToast("当前音频暂不可用"))
            }

            // User mix: requires a logged-in user
            5 -> {
                // first() reads one session value, so the login check uses the session as it
                // stands at the click rather than following later changes.
                val online = viewModel.userSessionManager.sessionFlow.first()
                // A userId of zero or below counts as logged out even when isLoggedIn is true;
                // e.g. isLoggedIn true with userId 0 navigates to login and returns before any
                // playback starts.
                if (!online.isLoggedIn || online.userId <= 0L) {
                    viewModel._effect.emit(FavoriteUiEffect.NavigateToLogin)
                    return
                }
                // Same check as the preset branch but with presetMixTargetType 5, so a preset mix
                // and a user mix sharing a targetId are told apart.
                viewModel.runPlayActionWithInlineLoading(
                    item = item,
                    isPlaying = { state, sinceEventId ->
                        state.playbackLaunchEventId > sinceEventId &&
                                state.presetMixId == item.targetId &&
                                state.presetMixTargetType == 5 &&
                                state.whiteNoises.isNotEmpty() &&
                                !state.isPlaybackLoading
                    },
                    launch = {
                        viewModel.mixPlaybackLauncher.launchUserMix(item.targetId)
                    },
                )
            }
        }
    }
}
