package com.jalvirix.rumian.capability.playback.session

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceController
import com.jalvirix.rumian.core.database.dao.AudioDao
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * distinctUntilChanged compares snapshots by data-class equality, so an identical snapshot is not
 * persisted again.
 */
data class RuntimePlaybackSnapshot(
    val request: SleepLaunchRequest? = null,
    val playbackActive: Boolean = false,
    val hasPlaybackTarget: Boolean = false
)

/**
 * 睡眠会话状态 + 入睡时间 + 结束入睡，恢复运行态会话
 * 职责：
 * - 持有当前 session 的内存快照
 * - 入睡 / 结束睡眠
 */
@Singleton
class SleepSessionManager @Inject constructor(
    private val playbackManager: AudioPlaybackManager,
    private val audioDao: AudioDao,
    private val sleepMonitorServiceController: SleepMonitorServiceController,
    private val sleepReportRepository: SleepReportRepository,
) {

    /**
     * With SupervisorJob, one failed launch doesn't cancel the others. Everything launched here
     * runs on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _currentRequest = MutableStateFlow<SleepLaunchRequest?>(null)
    private var currentSessionId: Long? = null
    private var currentSessionStartTimeMillis: Long = 0L
    private var playbackRuntimeSyncJob: Job? = null

    // ★ 会话结束后硬清空内存状态，并取消定时器
    private fun hardClearEndedSessionState() {
        stopPlaybackRuntimeSync()
        playbackManager.cancelTimer()
        _currentRequest.value = null
        currentSessionId = null
        currentSessionStartTimeMillis = 0L
    }

    // 结束入睡，生成报告。
    suspend fun stop() {
        stopAndBuildReport(endReason = "MANUAL_LONG_PRESS_STOP")
    }

    // 清理持久化的运行态与内存状态，并停止睡眠监测服务。
    fun clear() {
        // The clear runs on the scope, not the sync job, so the cancellation below doesn't stop
        // it. Memory state is reset at once, without waiting for the write.
        scope.launch {
            sleepReportRepository.clearRuntimeState()
        }
        hardClearEndedSessionState()
        sleepMonitorServiceController.stopService()
    }

    // Persists each distinct playback snapshot while the session is running.
    private fun startPlaybackRuntimeSync() {
        val existing = playbackRuntimeSyncJob
        // A second start while the collector runs is a no-op, so snapshots are never persisted
        // twice.
        if (existing?.isActive == true) return
        playbackRuntimeSyncJob = scope.launch {
            playbackManager.state.map { state ->
                RuntimePlaybackSnapshot(
                    request = state.toLaunchRequest(),
                    playbackActive = state.isPlaying,
                    hasPlaybackTarget = state.currentMediaId != null || state.currentTitle.isNotBlank()
                )
            }.distinctUntilChanged().collect { snapshot ->
                persistRuntimePlaybackSnapshot(snapshot)
            }
        }
    }

    private fun stopPlaybackRuntimeSync() {
        playbackRuntimeSyncJob?.cancel()
        playbackRuntimeSyncJob = null
    }

    private suspend fun persistRuntimePlaybackSnapshot(snapshot: RuntimePlaybackSnapshot) {
        val sessionId = currentSessionId ?: return
        val startTimeMillis = currentSessionStartTimeMillis
        // Zero is the reset value from hardClearEndedSessionState, so it means there is no live
        // session.
        if (startTimeMillis <= 0L) return

        // 会话不存在或已结束时，不允许延迟的同步再用旧快照回写 runtime_state
        val session = sleepReportRepository.getSession(sessionId)
        // Either end time being set counts as ended.
        val shouldClear = session == null ||
            session.userEndTimeMillis != null ||
            session.endTimeMillis != null
        if (shouldClear) {
            sleepReportRepository.clearRuntimeState()
            // This runs inside the sync job's own collector, and the call cancels that job. The
            // suspending clear above must therefore finish first, or the cancellation could cut it
            // short.
            hardClearEndedSessionState()
            return
        }

        val baseRequest = _currentRequest.value ?: return
        // A snapshot with no request keeps the current one.
        val updatedRequest = snapshot.request ?: baseRequest
        // Without a media id or a non-blank title, the stored target is kept. The runtime state
        // below is still saved, so playbackActive stays current.
        if (snapshot.hasPlaybackTarget) {
            _currentRequest.value = updatedRequest
            sleepReportRepository.updateSessionPlaybackTarget(
                sessionId = sessionId,
                launchRequest = updatedRequest,
            )
        }
        sleepReportRepository.saveRuntimeState(
            sessionId,
            startTimeMillis,
            updatedRequest,
            true,
            snapshot.playbackActive,
            null
        )
    }

    private suspend fun resolveAssistantDisplayRequest(
        request: SleepLaunchRequest
    ): SleepLaunchRequest {
        return when (resolvedTargetType(request)) {
            1, 5 -> normalizeMixDisplayRequest(request)
            2 -> resolveContentDisplayRequest(
                request,
                ContentType.MEDITATION
            )
            3 -> resolveContentDisplayRequest(
                request,
                ContentType.STORY
            )
            4 -> resolveAudioTargetDisplayRequest(request)
            6 -> {
                // 白噪音目标：只把内容类型标记为白噪音
                request.copy(
                    content = SleepAssistantContentKind.WhiteNoise
                )
            }
            else -> request
        }
    }

    private suspend fun resolveAudioTargetDisplayRequest(
        request: SleepLaunchRequest
    ): SleepLaunchRequest {
        val audioId = request.recommendContentId ?: return request
        val entity = audioDao.getByIdOnce(audioId) ?: return request
        // An unknown or unmapped content type is treated as STORY.
        val expectedContentType = entity.contentType.toContentTypeOrNull() ?: ContentType.STORY
        return resolveContentDisplayRequest(
            request,
            expectedContentType,
            entity
        )
    }
}
