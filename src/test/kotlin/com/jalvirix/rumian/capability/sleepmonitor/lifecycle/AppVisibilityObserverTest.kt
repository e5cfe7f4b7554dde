/*
 * Checks that a recording sleep session treats a long stay in the background as phone use. The
 * test enters as a guest, starts sleep, dismisses the optional settings prompt, and reads the
 * active session's phone-use sample count. It then moves the activity to CREATED, waits real time
 * past the threshold, resumes it, and expects the count to rise. The init block registers
 * InitializationProvider so the process lifecycle events the observer relies on are actually
 * dispatched.
 */
package com.jalvirix.rumian.capability.sleepmonitor.lifecycle

import android.app.Application
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterAsGuestReadyToSleep
import com.jalvirix.rumian.testing.tap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class AppVisibilityObserverTest {
    /**
     * The init block runs in the constructor, before any rule applies, so the provider exists
     * before MainActivity starts.
     */
    init {
        // On a device the manifest's InitializationProvider starts ProcessLifecycleOwner; Robolectric doesn't.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Matching is by substring and counts every node, so text anywhere on screen counts.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aLongStayInTheBackgroundWhileRecordingCountsAsPhoneUseOnReturn() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        compose.enterAsGuestReadyToSleep()
        compose.onNodeWithContentDescription("记录睡眠").performClick()
        compose.tap("开始睡眠")
        // Either the keep-recording prompt or the long-press-to-end text may appear first,
        // depending on the device settings state.
        compose.awaitTrue(30_000) { shows("保持睡眠记录可用") || shows("长按结束") }
        if (shows("保持睡眠记录可用")) compose.tap("暂不设置")
        // The second wait also needs the rest message to be gone, so the recording screen has
        // settled.
        compose.awaitTrue(30_000) { shows("长按结束") && !shows("好好休息") }
        val db = DatabaseModule.provideDatabase(app)
        val sessionId = runBlocking { db.sleepSessionDao().getLatestActiveSession() }!!.id
        // Each call re-reads the samples and counts those flagged `phoneUsed`.
        fun phoneUses() = runBlocking { db.sleepMonitorSampleDao().getBySessionId(sessionId) }.count { it.phoneUsed }
        val before = phoneUses()

        // The process goes to the background (its stop is dispatched 700 ms after the activity's),
        // stays past the 8 s of wall clock that count as phone use, and comes back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val left = System.currentTimeMillis()
        // The wait is on the real clock, not looper time, because the threshold is wall clock. The
        // 8.5 s wait leaves 500 ms of margin.
        compose.awaitTrue { System.currentTimeMillis() - left > 8_500 }
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.awaitTrue { phoneUses() > before }
    }
}
