/*
 * Runs whole nights through the app's sleep session manager inside MainActivity and checks the
 * reports it stores and uploads. The RuleChain runs BackendRule's setup first, then
 * FailedUploadRule, which writes a finished session and a report marked FAILED into the database,
 * and launches the activity last. recordNight starts a session, backdates it seven hours, writes
 * one sample per minute and stops it, returning the generated report id. The first test stays
 * signed out and expects uploads to be refused and stored as FAILED; the second signs in and
 * expects tonight's report and the seeded one both to be synced; the third calls
 * SleepReportPolicy.decide directly.
 */
package com.jalvirix.rumian.data.repository.report

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.capability.playback.session.StopSleepReportResult
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.backdateSession
import com.jalvirix.rumian.testing.enterWithServerGuest
import com.jalvirix.rumian.testing.read
import com.jalvirix.rumian.testing.singletons
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Last night's report, whose upload failed before the app was started again. */
private class FailedUploadRule : ExternalResource() {
    /**
     * Set in before and read by the signed-in test to find the seeded report.
     */
    var reportId = 0L

    override fun before() = runBlocking {
        val db = DatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext())
        // 86_400_000 ms is 24 hours, so the seeded night ended a day ago; its start, 25_200_000 ms
        // earlier, is 7 hours back, matching durationMinutes 420.
        val end = System.currentTimeMillis() - 86_400_000L
        val sessionId = db.sleepSessionDao().insert(
            SleepSessionEntity(startTimeMillis = end - 25_200_000L, endTimeMillis = end, durationMinutes = 420, mode = "SLEEP", alarmEnabled = false),
        )
        // Score 77 is checked again on the server, proving the stored report was sent as it was
        // written.
        reportId = db.sleepReportDao().insert(
            SleepReportEntity(
                sessionId = sessionId, score = 77, reportLevel = "FULL", scoreAvailable = true, summary = "",
                fellAsleepAtMillis = end - 25_200_000L, wokeUpAtMillis = end, durationMinutes = 400, recordDurationMinutes = 420,
                fallAsleepMinutes = 20, sleepEfficiency = 95, deepMinutes = 90, lightMinutes = 280, awakeMinutes = 30,
                cloudSyncState = "FAILED", cloudSyncError = "登录已过期，请重新登录",
            ),
        )
    }
}

@RunWith(RobolectricTestRunner::class)
class SleepReportGenerationTest {
    private val backend = BackendRule()
    private val failedUpload = FailedUploadRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(failedUpload).around(compose)

    /**
     * Lazy, so the database is fetched only once a test body runs, after every rule's setup.
     */
    private val db by lazy { DatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext()) }

    /** Records a seven-hour night through the app's session manager and stops it; answers the report id. */
    private fun recordNight(noiseDb: Int, motion: (minute: Int) -> Int, phoneUsedEvery: Int = 0): Long {
        val sessions = compose.singletons.sleepSessionManager()
        // start is launched on MainScope and the test polls the database for the active session
        // instead of awaiting the call.
        MainScope().launch { sessions.start(SleepLaunchRequest(mode = SleepLaunchMode.Sleep, alarmEnabled = false)) }
        compose.awaitTrue { runBlocking { db.sleepSessionDao().getLatestActiveSession() } != null }
        val session = runBlocking { db.sleepSessionDao().getLatestActiveSession() }!!
        // 7 × 3_600_000 ms is seven hours; moving the session start back that far makes the stop
        // see a full night.
        val start = System.currentTimeMillis() - 7 * 3_600_000L
        compose.backdateSession(db, session.id, start)
        runBlocking {
            // One sample per minute gives 420 rows from start to start + 419 minutes.
            for (minute in 0 until 7 * 60) {
                // With phoneUsedEvery 45, phone use falls on minutes 0, 45 and so on up to 405,
                // ten samples; 0 leaves it false throughout.
                db.sleepMonitorSampleDao().insert(
                    SleepMonitorSampleEntity(
                        sessionId = session.id, sampleTimeMillis = start + minute * 60_000L, elapsedMinutes = minute,
                        stage = "LIGHT", noiseLevel = "QUIET", noiseDb = noiseDb, motionLevel = motion(minute),
                        phoneUsed = phoneUsedEvery > 0 && minute % phoneUsedEvery == 0,
                    ),
                )
            }
        }
        var result: StopSleepReportResult? = null
        // The result is written from the coroutine and polled for up to 60 s; the cast below
        // throws if the stop gave anything other than ReportGenerated.
        MainScope().launch { result = sessions.stopAndBuildReportWithResult() }
        compose.awaitTrue(60_000) { result != null }
        return (result as StopSleepReportResult.ReportGenerated).reportId
    }

    @Test
    fun reportsAreBuiltFromTheirSamplesAndARefusedUploadIsStoredAsFailed() {
        // Signed out, so the server refuses the first uploads.
        val calm = recordNight(noiseDb = 28, motion = { if (it < 15) 30 else 1 })
        // Louder noise, more motion and phone use set this night apart from the calm one on every
        // checked field.
        val restless = recordNight(noiseDb = 62, motion = { if (it % 3 == 0) 70 else 25 }, phoneUsedEvery = 45)
        val calmReport = runBlocking { db.sleepReportDao().getById(calm) }!!
        val restlessReport = runBlocking { db.sleepReportDao().getById(restless) }!!
        assertTrue(calmReport.recordDurationMinutes >= 420)
        assertTrue(restlessReport.avgNoiseDb > calmReport.avgNoiseDb)
        assertTrue(restlessReport.phoneUsageCount > 0)

        // The upload runs after the report is stored, so its refused state is waited for rather
        // than read at once.
        compose.awaitTrue { runBlocking { db.sleepReportDao().getById(calm) }!!.cloudSyncState == "FAILED" }
        // Zero reports on the server confirms both uploads were refused.
        assertEquals(0, backend.read { reports.size })
    }

    @Test
    fun signedInTonightsReportIsUploadedAndTheStartUpPassSendsLastNightsFailedOne() {
        // Signing in first is what lets tonight's upload, and the start-up pass, be accepted.
        compose.enterWithServerGuest(backend.server)
        val tonight = recordNight(noiseDb = 30, motion = { if (it < 20) 25 else 2 })

        // A report counts as synced only once it has both the SYNCED state and the id the server
        // returned.
        fun synced(id: Long) = runBlocking { db.sleepReportDao().getById(id) }!!.let { it.cloudSyncState == "SYNCED" && it.serverReportId != null }
        compose.awaitTrue(60_000) { synced(tonight) && synced(failedUpload.reportId) }
        val uploaded = backend.read { reports.associateBy { it.id } }!!
        for (id in listOf(tonight, failedUpload.reportId)) {
            val report = runBlocking { db.sleepReportDao().getById(id) }!!
            // Uploads are keyed by the server's id, so each local report finds its own body
            // through serverReportId.
            val body = uploaded.getValue(report.serverReportId!!).body
            assertEquals(report.sessionId, body.get("sessionId").asLong)
            assertEquals(report.recordDurationMinutes, body.get("recordDurationMinutes").asInt)
        }
        assertEquals(77, uploaded.getValue(runBlocking { db.sleepReportDao().getById(failedUpload.reportId) }!!.serverReportId!!).body.get("score").asInt)
    }

    @Test
    fun aShortNapWithAGoodSignalIsReportedAsTooShort() {
        // A 12-minute nap with 0.9 coverage and short gaps is still only a session-level report,
        // so record length alone decides RECORD_TOO_SHORT here.
        val decision = SleepReportPolicy.decide(
            isNap = true, recordMinutes = 12, sleepMinutes = 8, sleepOnsetDetected = true, signalCoverage = 0.9f,
            stableAssessmentCoverage = 0.9f, bedCoupledMinutes = 12, maxSignalGapMinutes = 2,
        )
        assertEquals(SleepReportLevel.SESSION to "RECORD_TOO_SHORT", decision.level to decision.reasonCode)
    }
}
