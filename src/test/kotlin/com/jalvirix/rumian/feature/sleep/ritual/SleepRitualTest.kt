package com.jalvirix.rumian.feature.sleep.ritual

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.lifecycleScope
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.core.database.entity.SleepRitualRecordEntity
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterAsServerGuest
import com.jalvirix.rumian.testing.singletons
import com.jalvirix.rumian.testing.viewModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SleepRitualTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val db by lazy { DatabaseModule.provideDatabase(compose.activity.application) }

    /** Starts a sleep session as record setup does and returns its id. */
    private fun startSleepSession(): Long {
        val sessions = compose.singletons.sleepSessionManager()
        compose.activity.lifecycleScope.launch {
            sessions.start(SleepLaunchRequest(mode = SleepLaunchMode.Sleep, alarmEnabled = false))
        }
        var id: Long? = null
        compose.awaitTrue { id = runBlocking { db.sleepSessionDao().getLatestActiveSession()?.id }; id != null }
        return id!!
    }

    @Test
    fun aRitualRunOlderThanSixHoursIsNotAttached() {
        val now = System.currentTimeMillis()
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
        assertEquals(emptyList<SleepRitualRecordEntity>(), runBlocking { db.sleepRitualRecordDao().getFinishedBySessionId(sessionId) })
    }
}
