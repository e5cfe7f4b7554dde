/*
 * Seeds one complete night into the local database: a session, one sample per minute, a played
 * story, a finished ritual step, a snore event with a clip file, and a report. The test then
 * launches MainActivity with an intent that opens that report directly. It scrolls the report to
 * check score, phone use, noise, played content and ritual, then plays the clip and deletes it.
 * The check confirms that the row, the database event and the file are all removed. The activity
 * is started by ActivityScenario rather than by the compose rule, because the report id has to
 * travel in the launch intent.
 */
package com.jalvirix.rumian.feature.sleep.report

import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.core.database.entity.SleepRitualRecordEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionPlayRecordEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.testing.BackendRule
import java.io.File
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class SleepReportScreenTest {
    private val backend = BackendRule()
    /**
     * An empty rule attaches to whatever activity ActivityScenario launches, which lets the test
     * pass its own intent.
     */
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val db by lazy { DatabaseModule.provideDatabase(app) }

    /**
     * Substring match, because most section texts are embedded in longer sentences.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun scrollTo(text: String) = scrollTo(hasText(text, substring = true))

    private fun scrollTo(node: SemanticsMatcher) {
        // Only the first scrollable node is used, so the report must be the first scroll container
        // on screen.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(node)
    }

    @Test
    fun aReportShowsItsScorePhoneUseNoiseAndItsClipsPlayAndDelete() {
        // The night ended an hour before now and lasted seven hours.
        val end = System.currentTimeMillis() - 3_600_000L
        val start = end - 7 * 3_600_000L
        // A zero-filled file of fixed size; the media player is never asked to decode it, because
        // the next line registers its metadata.
        val clip = File(app.filesDir, "clip-1.wav").apply { writeBytes(ByteArray(32_044)) }
        // Robolectric's media player can prepare only sources that have registered info; here that
        // is a 60 s duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(clip)), ShadowMediaPlayer.MediaInfo(60_000, 0))
        // Set inside runBlocking and read later to confirm that the deleted event is gone.
        var eventId = 0L
        val reportId = runBlocking {
            val sessionId = db.sleepSessionDao().insert(
                SleepSessionEntity(startTimeMillis = start, endTimeMillis = end, durationMinutes = 420, mode = "SLEEP", alarmEnabled = false, phoneUsageCount = 2),
            )
            // 420 one-minute samples; phoneUsed is true only at minutes 100 and 300, which gives
            // the two events the screen reports.
            for (minute in 0 until 7 * 60) {
                db.sleepMonitorSampleDao().insert(
                    SleepMonitorSampleEntity(
                        sessionId = sessionId, sampleTimeMillis = start + minute * 60_000L, elapsedMinutes = minute,
                        stage = "LIGHT", noiseLevel = "QUIET", noiseDb = 32, motionLevel = 2, phoneUsed = minute == 100 || minute == 300,
                    ),
                )
            }
            // A story played for the first half hour, after a five-minute bedtime ritual.
            db.sleepSessionPlayRecordDao().insertIgnore(
                SleepSessionPlayRecordEntity(
                    sessionId = sessionId, itemKey = "story:2001", targetType = 3, targetId = 2001, title = "雨夜小镇",
                    firstStartMillis = start, lastSeenMillis = start + 1_800_000L, totalPlayMs = 1_800_000L,
                ),
            )
            // The ritual step ran from 10 to 5 minutes before sleep start, 300 s in all.
            db.sleepRitualRecordDao().upsert(
                SleepRitualRecordEntity(
                    runId = "run-1", sessionId = sessionId, stepIndex = 0, code = "foot_bath", title = "热水泡脚", type = "timer",
                    plannedDurationSeconds = 300, startedAtMillis = start - 600_000L, endedAtMillis = start - 300_000L, elapsedSeconds = 300,
                    status = SleepRitualRecordEntity.STATUS_COMPLETED,
                ),
            )
            // The snore event starts at minute 200 and lasts 1 s; its clip path points at the file
            // made above.
            eventId = db.sleepAudioEventDao().insert(
                SleepAudioEventEntity(
                    sessionId = sessionId, startTimeMillis = start + 200 * 60_000L, endTimeMillis = start + 200 * 60_000L + 1_000,
                    eventType = "SNORE", peakLevelDb = 55, confidence = 90, clipFilePath = clip.absolutePath, clipDurationMs = 1_000,
                    note = "sleepType=snore",
                ),
            )
            // avgNoiseDb = 32 is what the noise section shows as "32 dB(A)".
            db.sleepReportDao().insert(
                SleepReportEntity(
                    sessionId = sessionId, score = 86, reportLevel = "FULL", qualityGrade = "HIGH", scoreAvailable = true,
                    stableMetricAvailable = true, includeInTrends = true, sleepOnsetDetected = true, summary = "",
                    fellAsleepAtMillis = start, wokeUpAtMillis = end, durationMinutes = 400, recordDurationMinutes = 420,
                    fallAsleepMinutes = 20, sleepEfficiency = 95, deepMinutes = 90, lightMinutes = 280, awakeMinutes = 30,
                    avgNoiseDb = 32, maxNoiseDb = 40, phoneUsageCount = 2, signalCoveragePercent = 98,
                    stableAssessmentCoveragePercent = 98, validSignalMinutes = 420, bedCoupledMinutes = 420,
                    timezone = ZoneId.systemDefault().id, cloudSyncState = "SYNCED",
                ),
            )
        }
        // A saved guest session lets the launch skip the login screen and go to the report.
        runBlocking { UserSessionManager(app).saveGuestAccess() }

        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_OPEN_SLEEP_REPORT_ID, reportId)
        ActivityScenario.launch<MainActivity>(intent).use {
            // The score 86 is matched exactly, not as a substring, so some other number containing
            // 86 does not count.
            compose.waitUntil(15_000) { shows("睡眠报告") && compose.onAllNodes(hasText("86")).fetchSemanticsNodes().isNotEmpty() }

            scrollTo("翻看手机")
            compose.waitUntil(15_000) { shows("检测到 2 次明显的翻看手机事件") }
            scrollTo("环境声级")
            compose.waitUntil(15_000) { shows("32 dB(A)") }

            scrollTo("雨夜小镇")
            scrollTo("热水泡脚")

            // The snore clip is listed; it plays, and once deleted its row and file are gone.
            scrollTo("声音文件仅存于当前设备")
            // "×" appears only in the clip row, so it shows that the audio list has rendered.
            compose.waitUntil(15_000) { shows("×") }
            scrollTo(hasText("×"))
            compose.onAllNodes(hasContentDescription("播放")).onFirst().performClick()
            // The description changes to pause only once playback has started.
            compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription("暂停")).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hasText("×")).onFirst().performClick()
            // Deleting asks for confirmation first; the dialog's confirm button does the delete.
            compose.waitUntil(15_000) { shows("温馨提示") }
            compose.onAllNodes(hasText("删除")).onFirst().performClick()
            // Both the row and the database event have to be gone; after that the clip file must
            // be gone too.
            compose.waitUntil(15_000) { !shows("×") && runBlocking { db.sleepAudioEventDao().getById(eventId) } == null }
            assertFalse(clip.exists())
        }
    }
}
