/*
 * Keeps one PlaybackState in a MutableStateFlow and exposes it both as-is and mapped to
 * PlaybackUiState. Writes come in through set, update (a caller's lambda) or dispatch (an event
 * run through PlaybackReducer), and each keeps the current instance when the result compares
 * equal. uiState is collected eagerly on a Main-dispatcher scope, so it holds a mapped value from
 * construction on and emits only when the mapped UI state differs.
 */
package com.jalvirix.rumian.capability.playback.state

import com.jalvirix.rumian.capability.playback.event.PlaybackEvent
import com.jalvirix.rumian.capability.playback.event.PlaybackReducer
import com.jalvirix.rumian.capability.playback.mapper.PlaybackUiStateMapper
import com.jalvirix.rumian.capability.playback.model.PlaybackState
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

@Singleton
class PlaybackStateStore @Inject constructor(
    private val uiMapper: PlaybackUiStateMapper,
    private val playbackReducer: PlaybackReducer
) {
    // 全局 Scope，用于驱动 StateFlow 收集
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _domainState = MutableStateFlow(PlaybackState())
    val domainState: StateFlow<PlaybackState> = _domainState.asStateFlow()

    // ✅ 统一通过存储在 Store 内部的 scope 暴露映射后的 uiState
    val uiState: StateFlow<PlaybackUiState> = _domainState
        .map(uiMapper::map)
        .distinctUntilChanged()
        .stateIn(
            scope = scope,
            started = SharingStarted.Companion.Eagerly, // 立即开始收集，并一直保持监听状态
            initialValue = uiMapper.map(_domainState.value)
        )

    /**
     * Reads the latest value without suspending, for callers that need the state outside a
     * collector.
     */
    fun snapshot(): PlaybackState = _domainState.value

    fun set(value: PlaybackState) {
        // Equality uses PlaybackState's equals, so an equal copy leaves the held instance and
        // subscribers untouched.
        if (_domainState.value == value) return
        _domainState.value = value
    }

    fun update(reducer: (PlaybackState) -> PlaybackState) {
        // MutableStateFlow.update retries the lambda if another writer changes the value first, so
        // the reducer may run more than once and should have no side effects.
        _domainState.update { current ->
            val updated = reducer(current)
            // Returning current rather than an equal new object keeps the stored instance stable.
            if (updated == current) {
                current
            } else {
                updated
            }
        }
    }

    fun dispatch(event: PlaybackEvent) {
        // Same retry rule as update: playbackReducer.reduce may be called repeatedly for one event
        // under concurrent writes.
        _domainState.update { current ->
            val updated = playbackReducer.reduce(current, event)
            if (updated == current) {
                current
            } else {
                updated
            }
        }
    }
}
