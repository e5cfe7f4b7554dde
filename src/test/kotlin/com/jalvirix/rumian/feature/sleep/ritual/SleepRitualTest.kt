/*
 * Tests the bedtime ritual flow end to end. The first test maps the default ritual's steps to
 * their next actions, removes the breathing step in setup, and runs the ritual: step 1 times out
 * and step 2 is skipped. Starting sleep must then attach those step records to the new session.
 * The second test checks that a ritual run that started more than six hours ago is left
 * unattached. startedSessionId polls until the latest active session and the runtime row name the
 * same id, because that row is written after the ritual attach; records read any earlier could
 * still be unattached.
 */
package com.jalvirix.rumian.feature.sleep.ritual

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.lifecycleScope
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.core.database.entity.SleepRitualRecordEntity
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterAsGuestReadyToSleep
import com.jalvirix.rumian.testing.pressBack
import com.jalvirix.rumian.testing.reveal
import com.jalvirix.rumian.testing.singletons
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.waitForText
import com.jalvirix.rumian.testing.viewModel
import com.jalvirix.rumian.testing.waitFor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class SleepRitualTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Lazy, so the activity and its application exist before the database is built.
     */
    private val db by lazy { DatabaseModule.provideDatabase(compose.activity.application) }

    /** Starts a sleep session as record setup does and returns its id. */
    private fun startSleepSession(): Long {
        val sessions = compose.singletons.sleepSessionManager()
        // Launched without awaiting, as record setup does; the id is found by polling instead.
        compose.activity.lifecycleScope.launch {
            sessions.start(SleepLaunchRequest(mode = SleepLaunchMode.Sleep, alarmEnabled = false))
        }
        return startedSessionId()
    }

    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aRitualRunsItsStepsAndItsRecordsJoinTheNextSleep() {
        compose.enterAsGuestReadyToSleep()
        compose.waitFor(hasContentDescription("睡前仪式"))
        compose.onAllNodes(hasContentDescription("睡前仪式")).onFirst().performClick()
        compose.waitForText("开始仪式")

        // The default ritual: each step goes to the timer or, with its pattern, to breathing.
        val flow = compose.viewModel<SleepRitualFlowViewModel>()
        // The step index is passed in; step 3 lies past the default ritual's steps, so it
        // finishes.
        assertEquals(SleepRitualNextAction.OpenTimer(1), flow.buildAction(1))
        // Step 2 has a breathing pattern, so it opens breathing with these arguments rather than a
        // timer.
        assertEquals(SleepRitualNextAction.OpenBreathing("cyclic_sigh", 15, 2, -1), flow.buildAction(2))
        assertEquals(SleepRitualNextAction.Finish, flow.buildAction(3))

        // Setup takes the breathing step out; two timers are left.
        compose.tap("设置")
        compose.waitForText("设置睡前仪式")
        compose.reveal("逆式振奋呼吸")
        compose.tap("逆式振奋呼吸")
        // The setup summary text shown while the breathing step was included disappears once it is
        // removed.
        compose.awaitTrue { !shows("15分钟 · 3") }
        compose.pressBack()

        // Step 1's time runs out, step 2 is skipped; then record setup starts the night.
        compose.tap("开始仪式")
        compose.waitForText("睡前仪式 1/2")
        // Moves the main looper 15 minutes ahead so step 1's timer can run out without real
        // waiting.
        ShadowLooper.idleMainLooper(15, TimeUnit.MINUTES)
        compose.tap("下一步")
        compose.waitForText("睡前仪式 2/2")
        compose.tap("跳过")
        compose.tap("开始睡眠")
        // Starting sleep shows either a permission prompt or the in-session screen, depending on
        // the device state.
        compose.awaitTrue(30_000) { shows("保持睡眠记录可用") || shows("长按结束") }
        if (shows("保持睡眠记录可用")) compose.tap("暂不设置")
        val sessionId = startedSessionId()
        // Records come back in step order with the personal step completed and the download step
        // skipped; the removed breathing step leaves no record.
        assertEquals(
            listOf("personal_habit" to "COMPLETED", "download_today" to "SKIPPED"),
            runBlocking { db.sleepRitualRecordDao().getFinishedBySessionId(sessionId) }.map { it.code to it.status },
        )
    }

    /** The session record setup started, once its start has gone past the ritual attach (the runtime row is saved after it). */
    private fun startedSessionId(): Long {
        var id: Long? = null
        compose.awaitTrue(30_000) {
            id = runBlocking { db.sleepSessionDao().getLatestActiveSession()?.id }
            // Checking only the session id could read the ritual records before the attach step
            // has run.
            id != null && runBlocking { db.sleepSessionRuntimeDao().getCurrent()?.activeSessionId } == id
        }
        return id!!
    }

    @Test
    fun aRitualRunOlderThanSixHoursIsNotAttached() {
        val now = System.currentTimeMillis()
        // One minute past six hours, so the run is just outside the attach window.
        val started = now - 6 * 3_600_000L - 60_000L
        runBlocking {
            db.sleepRitualRecordDao().upsert(
                SleepRitualRecordEntity(
                    runId = "old-run", stepIndex = 0, code = "download_today", title = "下载你的一天", type = "TIMER",
                    plannedDurationSeconds = 900, startedAtMillis = started, endedAtMillis = started + 900_000L,
                    elapsedSeconds = 900, status = "COMPLETED",
                ),
            )
        }
        val sessionId = startSleepSession()
        // The old run keeps its null session id, so no finished record belongs to the new session.
        assertEquals(emptyList<SleepRitualRecordEntity>(), runBlocking { db.sleepRitualRecordDao().getFinishedBySessionId(sessionId) })
    }
}
