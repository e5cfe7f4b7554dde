/*
 * Debounces play-history reports: each schedule call cancels the still-pending job, and after the
 * delay a report goes out only for a logged-in user with a positive id and a non-null body.
 */
package com.jalvirix.rumian.capability.playback.history

import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.PlayHistoryReportBody
import com.jalvirix.rumian.data.repository.history.PlayHistoryRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 5 秒延迟上报播放历史，取消时不调用 API。
 */
@Singleton
class PlaybackHistoryReporter @Inject constructor(
    private val playHistoryRepository: PlayHistoryRepository,
    private val userSessionManager: UserSessionManager
) {
    /**
     * SupervisorJob keeps one failed report from cancelling the scope, so later schedule calls can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var pendingJob: Job? = null

    fun schedule(bodyProvider: suspend () -> PlayHistoryReportBody?) {
        pendingJob?.cancel()
        pendingJob = scope.launch {
            delay(HISTORY_REPORT_DELAY_MS)
            // The session is read only after the delay, so logging out during the wait suppresses
            // the report.
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) return@launch
            val body = bodyProvider() ?: return@launch
            playHistoryRepository.reportHistory(body)
        }
    }

    companion object {
        private const val HISTORY_REPORT_DELAY_MS = 5000L
    }
}
