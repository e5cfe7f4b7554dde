/*
 * Uploads locally stored sleep reports to the server and records the outcome of each attempt on
 * the report row. enqueue launches syncWithRetry on a background scope, and a startup pass a few
 * seconds after construction pages through pending reports and runs the same routine on each one
 * in turn. syncWithRetry rereads the row before every attempt, marks it SYNCING, builds a request
 * body from the report and its session's audio events, then stores either SYNCED with the server
 * id or FAILED with a trimmed message. A shared set of in-flight ids stops two coroutines from
 * uploading the same report at once. An install-wide random id, persisted in shared preferences,
 * feeds the deterministic client report id.
 */
package com.jalvirix.rumian.data.repository.report

import android.content.Context
import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioRetentionPolicy
import com.jalvirix.rumian.core.database.dao.SleepAudioEventDao
import com.jalvirix.rumian.core.database.dao.SleepReportDao
import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.core.network.ApiService
import com.jalvirix.rumian.core.network.dto.SleepReportSyncBody
import com.jalvirix.rumian.core.observability.CrashReporter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Singleton
class SleepReportCloudSyncer @Inject constructor(
    @ApplicationContext private val context: Context,
    private val reportDao: SleepReportDao,
    private val audioEventDao: SleepAudioEventDao,
    private val apiService: ApiService,
) {
    /**
     * SupervisorJob keeps one failing sync coroutine from cancelling its siblings or the startup
     * pass.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * An id is in this set exactly while an upload loop for it is running; enqueue coroutines and
     * the startup pass touch it from different IO threads.
     */
    private val inFlightReportIds = ConcurrentHashMap.newKeySet<Long>()
    /**
     * Lazy, so the preferences read and possible write happen on the first hash computation on the
     * IO scope, not in the constructor.
     */
    private val installationId by lazy { loadOrCreateInstallationId() }

    init {
        scope.launch {
            delay(STARTUP_RETRY_DELAY_MS)
            retryPending()
        }
    }

    fun enqueue(reportId: Long) {
        // Ids of zero or below are dropped without launching anything.
        if (reportId <= 0) return
        scope.launch { syncWithRetry(reportId) }
    }

    /**
     * Keyset pagination: each page asks for ids after the last one seen, so the DAO must return
     * pages in ascending id order. The cutoff is now minus 15 minutes. Reports are synced one
     * after another, and each can spend up to 150 s in retry delays before the next starts. The
     * pass stops after at most 10 pages of 50, i.e. 500 reports.
     */
    private suspend fun retryPending() {
        var afterId = 0L
        val cutoff = System.currentTimeMillis() - STARTUP_RETRY_COOLDOWN_MS
        var batchCount = 0
        while (batchCount < MAX_STARTUP_BATCHES) {
            val reports = reportDao.getPendingCloudSyncPage(
                afterId = afterId,
                retryBeforeMillis = cutoff,
                limit = PENDING_BATCH_SIZE,
            )
            if (reports.isEmpty()) break
            reports.forEach { syncWithRetry(it.id) }
            afterId = reports.last().id
            batchCount += 1
            // A page shorter than 50 means nothing is left, which saves one empty query.
            if (reports.size < PENDING_BATCH_SIZE) break
        }
    }

    private suspend fun syncWithRetry(reportId: Long) {
        // add returns false when another coroutine already owns this id, so the second caller
        // returns at once instead of waiting.
        if (!inFlightReportIds.add(reportId)) return

        try {
            // Three attempts, waiting 0 ms, 30 s and 120 s before each one, which is 150 s in
            // total.
            repeat(RETRY_DELAYS_MS.size) { attempt ->
                val delayMs = RETRY_DELAYS_MS[attempt]
                if (delayMs > 0L) delay(delayMs)

                // A return here leaves syncWithRetry entirely, because repeat is inline, and the
                // finally block still runs. This stops retries for a deleted or already-synced
                // report.
                val currentReport = reportDao.getById(reportId) ?: return
                if (currentReport.cloudSyncState == STATE_SYNCED) return

                val attemptedAt = System.currentTimeMillis()
                // The previous server id and synced time are kept while the error is cleared, so
                // an interrupted attempt leaves the row in SYNCING.
                reportDao.updateCloudSyncState(
                    reportId = reportId,
                    state = STATE_SYNCING,
                    serverReportId = currentReport.serverReportId,
                    attemptAtMillis = attemptedAt,
                    syncedAtMillis = currentReport.cloudSyncedAtMillis,
                    error = null,
                )

                val audioEvents = audioEventDao.getBySessionId(currentReport.sessionId)
                // Only the events the retention policy returns are counted in the request body.
                val eligibleAudioEvents = SleepAudioRetentionPolicy.selectForReport(audioEvents)
                // Any exception thrown by the call becomes a FAILED state rather than escaping the
                // coroutine.
                val syncResult = runCatching {
                    apiService.syncSleepReport(
                        currentReport.toSyncBody(eligibleAudioEvents),
                    )
                }
                val response = syncResult.getOrNull()
                val serverReportId = response?.data?.id
                // A 200 response without a data id counts as a failure and falls through to the
                // FAILED path.
                if (response?.code == 200 && serverReportId != null) {
                    reportDao.updateCloudSyncState(
                        reportId = reportId,
                        state = STATE_SYNCED,
                        serverReportId = serverReportId,
                        attemptAtMillis = attemptedAt,
                        syncedAtMillis = System.currentTimeMillis(),
                        error = null,
                    )
                    return
                }

                val throwable = syncResult.exceptionOrNull()
                // The message comes from the exception first, then a non-blank server msg, then a
                // fixed fallback, and is cut to 240 characters.
                val message = (
                    throwable?.message
                        ?: response?.msg?.takeIf { it.isNotBlank() }
                        ?: "睡眠报告同步失败"
                    ).take(MAX_ERROR_LENGTH)
                reportDao.updateCloudSyncState(
                    reportId = reportId,
                    state = STATE_FAILED,
                    serverReportId = currentReport.serverReportId,
                    attemptAtMillis = attemptedAt,
                    syncedAtMillis = currentReport.cloudSyncedAtMillis,
                    error = message,
                )

                // Only an exception on the final attempt is reported; server-side rejections are
                // only stored on the row.
                if (attempt == RETRY_DELAYS_MS.lastIndex) {
                    throwable?.let {
                        CrashReporter.recordNonFatal("sleep_sync", "report_upload", it)
                    }
                }
            }
        } finally {
            inFlightReportIds.remove(reportId)
        }
    }

    private fun SleepReportEntity.toSyncBody(
        audioEvents: List<SleepAudioEventEntity>,
    ): SleepReportSyncBody {
        // Onset-based metrics are only sent for non-session reports with enough signal coverage.
        val onsetMetricsReliable = reportLevel != "SESSION" && signalCoveragePercent >= 50 && sleepOnsetDetected
        // score is gated by scoreAvailable and deepMinutes by stableMetricAvailable, independently
        // of the onset check. qualityGrade is also sent as healthDataConfidence.
        return SleepReportSyncBody(
            clientReportId = stableClientReportId(this),
            sessionId = sessionId,
            mode = mode,
            reportLevel = reportLevel,
            qualityGrade = qualityGrade,
            qualityReasonCode = qualityReasonCode,
            scoreAvailable = scoreAvailable,
            stableMetricAvailable = stableMetricAvailable,
            includeInTrends = includeInTrends,
            sleepStartTime = fellAsleepAtMillis,
            sleepEndTime = wokeUpAtMillis,
            durationMinutes = durationMinutes,
            recordDurationMinutes = recordDurationMinutes,
            fallAsleepMinutes = fallAsleepMinutes.takeIf { onsetMetricsReliable },
            signalCoveragePercent = signalCoveragePercent,
            stableAssessmentCoveragePercent = stableAssessmentCoveragePercent,
            sleepOnsetDetected = sleepOnsetDetected,
            unknownMinutes = unknownMinutes,
            validSignalMinutes = validSignalMinutes,
            bedCoupledMinutes = bedCoupledMinutes,
            maxSignalGapMinutes = maxSignalGapMinutes,
            algorithmVersion = algorithmVersion,
            reportSchemaVersion = reportSchemaVersion,
            timezone = timezone,
            localSleepDate = localSleepDate,
            score = score.takeIf { scoreAvailable },
            sleepEfficiency = sleepEfficiency.takeIf { onsetMetricsReliable },
            deepMinutes = deepMinutes.takeIf { stableMetricAvailable },
            lightMinutes = lightMinutes.takeIf { onsetMetricsReliable },
            awakeMinutes = awakeMinutes.takeIf { onsetMetricsReliable },
            avgNoiseDb = avgNoiseDb,
            maxNoiseDb = maxNoiseDb,
            phoneUsageCount = phoneUsageCount,
            soundEventCount = audioEvents.size,
            snoreCount = audioEvents.count { it.isSnoreEvent() },
            speechCount = audioEvents.count { it.isSpeechEvent() },
            healthAdviceSummary = healthSummary,
            healthDataConfidence = qualityGrade,
            summary = summary,
        )
    }

    /**
     * The same install, creation time, session and local id always hash to the same value, so
     * every retry sends an identical clientReportId. The first 8 digest bytes are read big-endian.
     * The mask clears the sign bit, and coerceAtLeast turns 0 into 1, so the result lies in
     * 1..Long.MAX_VALUE.
     */
    private fun stableClientReportId(report: SleepReportEntity): Long {
        val digest = MessageDigest.getInstance("SHA-256").digest(
            "$installationId:${report.createdAtMillis}:${report.sessionId}:${report.id}".toByteArray(),
        )
        return ByteBuffer.wrap(digest, 0, Long.SIZE_BYTES).long
            .and(Long.MAX_VALUE)
            .coerceAtLeast(1L)
    }

    /**
     * A stored value that is blank after trimming is treated as absent. commit writes
     * synchronously, and a failed write makes check throw IllegalStateException, which surfaces
     * through the lazy property on that first access.
     */
    private fun loadOrCreateInstallationId(): String {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        val existing = preferences.getString(KEY_INSTALLATION_ID, null)?.trim()
        if (!existing.isNullOrEmpty()) return existing

        val created = UUID.randomUUID().toString()
        check(preferences.edit().putString(KEY_INSTALLATION_ID, created).commit()) {
            "无法持久化睡眠报告安装标识"
        }
        return created
    }

    /**
     * The note is lowercased with Locale.ROOT, so English keywords match in any case. A null note
     * matches nothing, and a note matching both keyword sets is counted as both snore and speech.
     */
    private fun SleepAudioEventEntity.isSnoreEvent(): Boolean {
        val value = note.orEmpty().lowercase(Locale.ROOT)
        return "sleeptype=snore" in value ||
            "鼾" in value ||
            "snore" in value ||
            "snoring" in value
    }

    private fun SleepAudioEventEntity.isSpeechEvent(): Boolean {
        val value = note.orEmpty().lowercase(Locale.ROOT)
        return "sleeptype=sleep_talk" in value ||
            "梦话" in value ||
            "说话" in value ||
            "人声" in value ||
            "speech" in value ||
            "conversation" in value ||
            "whisper" in value
    }

    /**
     * These state strings are written to cloudSyncState, and SYNCED is the value that ends the
     * retry loop early.
     */
    companion object {
        private const val STATE_SYNCING = "SYNCING"
        private const val STATE_SYNCED = "SYNCED"
        private const val STATE_FAILED = "FAILED"
        private const val MAX_ERROR_LENGTH = 240
        private const val PREFERENCES_NAME = "sleep_report_cloud_sync"
        private const val KEY_INSTALLATION_ID = "installation_id"
        private const val PENDING_BATCH_SIZE = 50
        private const val MAX_STARTUP_BATCHES = 10
        /**
         * Fifteen minutes, which is 900,000 ms.
         */
        private const val STARTUP_RETRY_COOLDOWN_MS = 15 * 60 * 1000L
        private const val STARTUP_RETRY_DELAY_MS = 5_000L
        private val RETRY_DELAYS_MS = longArrayOf(0L, 30_000L, 120_000L)
    }
}
