/*
 * InterruptedRecordRule stores guest access and an unfinished sleep session before MainActivity
 * launches. The rule chain runs the backend rule first, then this rule, then the compose rule.
 * Both tests wait for the interruption dialog. Ending the record must stamp an end time and an end
 * reason on the row and open the report without bottom tabs. Continuing the record must leave the
 * row open, and the SleepSessionManager taken from the app's Hilt graph must report an active
 * session.
 */
package com.jalvirix.rumian.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.capability.alarm.WakeAlarmReceiverEntryPoint
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.testing.BackendRule
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A guest whose last sleep record, begun ten minutes ago, was cut off before it ended. */
private class InterruptedRecordRule : ExternalResource() {
    /**
     * Built on first use, inside before(), so the database opens only after the outer backend rule
     * is up.
     */
    val db by lazy { DatabaseModule.provideDatabase(ApplicationProvider.getApplicationContext()) }
    /**
     * Holds the row ID returned by insert; it stays 0 until before() has run.
     */
    var sessionId = 0L

    override fun before() = runBlocking {
        UserSessionManager(ApplicationProvider.getApplicationContext()).saveGuestAccess()
        // The session starts ten minutes ago and its last heartbeat is one minute after the start,
        // so nine minutes have passed since the last heartbeat; no end time is given, which leaves
        // the session open.
        val start = System.currentTimeMillis() - 10 * 60_000L
        sessionId = db.sleepSessionDao().insert(
            SleepSessionEntity(startTimeMillis = start, mode = "SLEEP", alarmEnabled = false, lastHeartbeatTimeMillis = start + 60_000L),
        )
    }

    /**
     * Reads the row back by the ID saved in before(); the result is nullable.
     */
    fun session() = runBlocking { db.sleepSessionDao().getById(sessionId) }
}

@RunWith(RobolectricTestRunner::class)
class SleepRecordInterruptionTest {
    private val backend = BackendRule()
    private val record = InterruptedRecordRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(record).around(compose)

    private fun shows(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun hasBottomNav() = compose.onAllNodes(hasTestTag("bottom_nav_home")).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun endingTheInterruptedRecordClosesItAndOpensItsReport() {
        compose.waitUntil(15_000) { shows("记录睡眠中断") }
        // onNodeWithText matches the whole text by default, so this button and the confirm button
        // labelled "结束并生成报告" are told apart, and the clicks must come in this order.
        compose.onNodeWithText("结束并生成").performClick()
        compose.onNodeWithText("结束并生成报告").performClick()
        // Allows 30 s, twice the other waits, for the report to appear in place of the tabbed
        // screens.
        compose.waitUntil(30_000) { shows("睡眠报告") && !hasBottomNav() }
        assertTrue(!shows("记录睡眠中断"))
        val session = record.session()!!
        assertNotNull(session.endTimeMillis)
        // The end reason records that the session was closed from the interruption dialog.
        assertEquals("MANUAL_CONFIRM_FROM_INTERRUPTION_DIALOG", session.endReason)
    }

    @Test
    fun continuingTheInterruptedRecordResumesItOnTheSleepScreen() {
        compose.waitUntil(15_000) { shows("记录睡眠中断") }
        compose.onNodeWithText("继续监测").performClick()
        compose.waitUntil(15_000) { !shows("记录睡眠中断") && !hasBottomNav() }
        // Goes through the entry point so the check reads the same SleepSessionManager instance
        // the app uses.
        val sessions = EntryPointAccessors.fromApplication(
            ApplicationProvider.getApplicationContext(),
            WakeAlarmReceiverEntryPoint::class.java,
        ).sleepSessionManager()
        assertTrue(sessions.hasActiveSleepSession())
        // The row's end time must still be unset after continuing.
        assertNull(record.session()?.endTimeMillis)
    }
}
