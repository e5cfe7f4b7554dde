/*
 * Records which playback item is active during an open sleep session by combining the database's
 * latest active session id with the playback UI state. Each UI state is turned into a target,
 * cached by item key, passed on only when the item key changes, and held back until 900 ms pass
 * with no newer key. When the session and item pair changes, the previous pair is closed with its
 * cached last target, and the new pair is started or resumed. Calling start again while its job is
 * still running does nothing.
 */
package com.jalvirix.rumian.capability.playback.sleeprecord

import com.jalvirix.rumian.capability.playback.state.PlaybackStateStore
import com.jalvirix.rumian.core.database.dao.SleepSessionDao
import com.jalvirix.rumian.data.repository.report.SleepSessionPlayRecordRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@Singleton
class SleepPlaybackRecorder @Inject constructor(
    private val sleepSessionDao: SleepSessionDao,
    private val stateStore: PlaybackStateStore,
    private val recordRepository: SleepSessionPlayRecordRepository
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds at most 24 entries. Because the map keeps insertion order, eviction removes the key
     * that was inserted first, not the one used least recently.
     */
    private val latestTargetByKey = LinkedHashMap<String, SleepReportPlaybackTarget>()
    private var startJob: Job? = null
    private var activeKey: ActiveRecordKey? = null

    fun start() {
        if (startJob?.isActive == true) return
        val activeSessionIdFlow = sleepSessionDao.observeLatestActiveSessionId().distinctUntilChanged()
        val playbackTargetFlow = stateStore.uiState
            .map { uiState ->
                uiState.toSleepReportPlaybackTarget()?.also(::rememberLatestTarget)
            }
            .distinctUntilChanged { old, new -> old?.itemKey == new?.itemKey }
            .debounce(STABLE_AFTER_MS)

        startJob = scope.launch {
            // Emits null when there is no active session or no playback target. A null closes the
            // current record and opens no new one.
            combine(activeSessionIdFlow, playbackTargetFlow) { sessionId, target ->
                sessionId?.let { ActiveRecordTarget(it, target ?: return@combine null) }
            }
                .collect { activeTarget ->
                    val newKey = activeTarget?.toKey()
                    // Comparing session and item keys, rather than whole targets, means a repeat
                    // emission for the same pair neither closes nor restarts the record.
                    if (activeKey != null && activeKey != newKey) {
                        val old = activeKey!!
                        // Close the old item with its own last-known target.
                        recordRepository.close(
                            sessionId = old.sessionId,
                            itemKey = old.itemKey,
                            target = synchronized(latestTargetByKey) { latestTargetByKey[old.itemKey] }
                        )
                    }
                    if (activeTarget != null && activeKey != newKey) {
                        recordRepository.startOrResume(activeTarget.sessionId, activeTarget.target)
                    }
                    activeKey = newKey
                }
        }
    }

    /**
     * The lock matters because close reads this map while the map call on the UI state flow writes
     * to it.
     */
    private fun rememberLatestTarget(target: SleepReportPlaybackTarget) = synchronized(latestTargetByKey) {
        latestTargetByKey[target.itemKey] = target
        if (latestTargetByKey.size > 24) {
            latestTargetByKey.keys.firstOrNull()?.let { latestTargetByKey.remove(it) }
        }
    }

    private data class ActiveRecordKey(val sessionId: Long, val itemKey: String)
    private data class ActiveRecordTarget(val sessionId: Long, val target: SleepReportPlaybackTarget) {
        fun toKey() = ActiveRecordKey(sessionId = sessionId, itemKey = target.itemKey)
    }

    private companion object {
        const val STABLE_AFTER_MS = 900L
    }
}
