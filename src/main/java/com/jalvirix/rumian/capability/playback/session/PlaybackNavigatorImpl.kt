/*
 * Picks which queue index to play next or previous from the current playback snapshot and its play
 * mode, then makes that item current in AudioPlaybackManager and starts the matching launcher.
 * playNext and playPrevious each read playback.state.value once and return at once on an empty
 * queue. They pass the chosen index to playAtIndex, which reads the state again, records the queue
 * context and dispatches on the item's kind. The class keeps no state beyond its injected
 * collaborators.
 */
package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.PlayMode
import com.jalvirix.rumian.capability.playback.model.PlaybackQueueItem
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 统一的队列导航器实现
 *
 * 职责：
 * 1. 根据播放模式计算上一个/下一个索引
 * 2. 调用 playAtIndex 实际播放
 */
@Singleton
class PlaybackNavigatorImpl @Inject constructor(
    private val playback: AudioPlaybackManager,
    private val contentLauncher: ContentPlaybackLauncher,
    private val mixLauncher: MixPlaybackLauncher
) : PlaybackNavigator {

    override suspend fun playNext() {
        val state = playback.state.value
        val queue = state.queueItems

        if (queue.isEmpty()) return

        // Every branch yields an index within the queue or returns early. For example, LIST_REPEAT
        // with 4 items at index 3 gives (3 + 1) % 4 = 0, wrapping to the start.
        val nextIndex = when (state.playMode) {
            PlayMode.SINGLE_REPEAT -> {
                // Replays the current item. coerceIn clamps a bad index, so -1 becomes 0 and 9 in
                // a 3-item queue becomes 2.
                state.currentQueueIndex.coerceIn(0, queue.lastIndex)
            }

            PlayMode.LIST_REPEAT -> {
                if (state.currentQueueIndex in queue.indices) {
                    (state.currentQueueIndex + 1) % queue.size
                } else {
                    // 当前索引无效时从队首开始
                    0
                }
            }

            PlayMode.SHUFFLE -> {
                if (queue.size <= 1) {
                    state.currentQueueIndex.coerceIn(0, queue.lastIndex)
                } else {
                    (queue.indices.filter { it != state.currentQueueIndex }).random()
                }
            }

            PlayMode.SEQUENTIAL -> {
                if (state.currentQueueIndex in queue.indices) {
                    if (state.currentQueueIndex < queue.lastIndex) {
                        state.currentQueueIndex + 1
                    } else {
                        // At the last item, playNext returns without playing anything, so
                        // sequential playback stops at the end of the queue.
                        return
                    }
                } else {
                    // 当前索引无效时从队首开始
                    0
                }
            }
        }

        playAtIndex(nextIndex)
    }

    override suspend fun playPrevious() {
        val state = playback.state.value
        val queue = state.queueItems

        if (queue.isEmpty()) return

        val prevIndex = when (state.playMode) {
            PlayMode.SINGLE_REPEAT -> {
                state.currentQueueIndex.coerceIn(0, queue.lastIndex)
            }

            PlayMode.LIST_REPEAT -> {
                if (state.currentQueueIndex in queue.indices) {
                    // Wraps backwards, so in a 4-item queue index 0 goes to 3.
                    if (state.currentQueueIndex == 0) queue.lastIndex
                    else state.currentQueueIndex - 1
                } else {
                    // 当前索引无效时从队首开始
                    0
                }
            }

            PlayMode.SHUFFLE -> {
                if (queue.size <= 1) {
                    // The same rule as playNext: with one item it replays that item, otherwise it
                    // picks at random, so previous is not a history step in this mode.
                    state.currentQueueIndex.coerceIn(0, queue.lastIndex)
                } else {
                    (queue.indices.filter { it != state.currentQueueIndex }).random()
                }
            }

            PlayMode.SEQUENTIAL -> {
                if (state.currentQueueIndex in queue.indices) {
                    if (state.currentQueueIndex > 0) {
                        state.currentQueueIndex - 1
                    } else {
                        // At the first item nothing is played. An invalid current index still
                        // falls back to 0.
                        return
                    }
                } else {
                    // 当前索引无效时从队首开始
                    0
                }
            }
        }

        playAtIndex(prevIndex)
    }

    /**
     * 播放队列中指定索引的项
     */
    private suspend fun playAtIndex(index: Int) {
        val state = playback.state.value
        // getOrNull makes an index outside the queue as read now end the call quietly. The queue
        // context is then set to this index before the launcher starts.
        val item = state.queueItems.getOrNull(index) ?: return

        // 更新队列上下文（告诉 AudioPlaybackManager 当前播放哪个队列项）
        playback.updateQueueContext(
            state.sourcePlaylistId,
            state.sourcePlaylistName,
            state.queueItems,
            index
        )

        // 根据队列项类型启动对应播放器
        when (item) {
            is PlaybackQueueItem.PresetMix -> mixLauncher.launchPresetMix(item.mixId)
            is PlaybackQueueItem.UserMix -> mixLauncher.launchUserMix(item.mixId)
            is PlaybackQueueItem.Content -> contentLauncher.launch(item.contentType, item.audioId)
        }
    }
}
