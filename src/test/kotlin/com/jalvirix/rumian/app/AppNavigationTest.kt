/*
 * Robolectric tests that drive MainActivity through its Compose UI against the backend supplied by
 * BackendRule. The first test enters as a guest and switches the bottom tabs. It then logs out and
 * restores guest access through UserSessionManager, checks that the UI moves between Login and
 * Home each time, and checks that Back from Home finishes the activity. LaunchExtrasTest starts
 * the activity with its own intents and checks how the report-ID extra and the too-short extras
 * are handled. The file's helpers read the semantics tree without asserting, so they can be polled
 * inside waitUntil.
 */
package com.jalvirix.rumian.app

import android.content.Intent
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.enterAsGuest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Returns false rather than throwing when no node matches, which lets awaitTrue poll it.
 */
private fun ComposeTestRule.shows(text: String) = onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

/**
 * Detects the bottom navigation bar by its Home tab tag.
 */
private fun ComposeTestRule.hasBottomNav() = onAllNodes(hasTestTag("bottom_nav_home")).fetchSemanticsNodes().isNotEmpty()

@RunWith(RobolectricTestRunner::class)
class AppNavigationTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    // The backend rule is the outer rule, so it starts before the activity launches and stops
    // after the activity is gone.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun bottomTabsSwitchScreensAndAccessChangesMoveBetweenLoginAndHome() {
        compose.enterAsGuest()
        compose.awaitTrue { compose.shows("小憩一下") }

        compose.onNodeWithTag("bottom_nav_discover").performClick()
        // Each wait also requires the previous screen's text to be gone, so it cannot pass while
        // both screens are still composed.
        compose.awaitTrue { compose.shows("冥想") && !compose.shows("小憩一下") }
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        compose.awaitTrue { compose.shows("开通会员") && !compose.shows("冥想") }
        compose.onNodeWithTag("bottom_nav_home").performClick()
        compose.awaitTrue { compose.shows("小憩一下") && !compose.shows("开通会员") }

        // A separate UserSessionManager writes the session; the waits that follow expect the
        // running UI to react to the stored change.
        val sessions = UserSessionManager(compose.activity)
        runBlocking { sessions.logout() }
        compose.awaitTrue { compose.shows("不登录直接使用") && !compose.hasBottomNav() }
        runBlocking { sessions.saveGuestAccess() }
        compose.awaitTrue { compose.shows("小憩一下") && !compose.shows("不登录直接使用") }
        // Login left the stack: back from Home leaves the app.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // The activity finishing after a single Back shows that Login is no longer under Home.
        assertTrue(compose.activity.isFinishing)
    }
}

@RunWith(RobolectricTestRunner::class)
class LaunchExtrasTest {
    private val backend = BackendRule()
    /**
     * An empty rule launches no activity, so each test can start MainActivity with its own intent.
     */
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    /**
     * Int extras come from the pairs, and the report ID is added as a Long only when one is given,
     * so a launch without it carries no such extra at all.
     */
    private fun launch(vararg extras: Pair<String, Int>, reportId: Long? = null): ActivityScenario<MainActivity> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        reportId?.let { intent.putExtra(MainActivity.EXTRA_OPEN_SLEEP_REPORT_ID, it) }
        return ActivityScenario.launch(intent)
    }

    @Test
    fun launchExtrasOpenTheSleepReportOnlyWithAccessOrTheTooShortDialog() {
        // Without access the report waits: the user lands on Login.
        launch(reportId = 7L).use {
            // use closes each scenario at the end of its block, so the next launch starts a fresh
            // activity.
            compose.awaitTrue { compose.shows("不登录直接使用") }
            // Waiting for idle before the absence check lets any pending navigation run, so the
            // check does not pass just because it ran too early.
            compose.waitForIdle()
            check(!compose.shows("睡眠报告"))
        }

        // Guest access is written to storage between launches, so the second launch of the same
        // report ID opens with access.
        runBlocking { UserSessionManager(ApplicationProvider.getApplicationContext()).saveGuestAccess() }
        launch(reportId = 7L).use {
            compose.awaitTrue { compose.shows("睡眠报告") && !compose.hasBottomNav() }
        }

        // A duration of 5 against a minimum of 30 is expected to produce the text "仅持续 5
        // 分钟，少于生成报告所需的 30 分钟"; single() fails if no node matches or if more than one does.
        launch(
            MainActivity.EXTRA_SLEEP_REPORT_TOO_SHORT_DURATION_MINUTES to 5,
            MainActivity.EXTRA_SLEEP_REPORT_TOO_SHORT_MIN_MINUTES to 30,
        ).use {
            compose.awaitTrue { compose.shows("睡眠监测时间过短") }
            compose.onAllNodes(hasText("仅持续 5 分钟，少于生成报告所需的 30 分钟", substring = true))
                .fetchSemanticsNodes().single()
        }
    }
}

/**
 * Polls the condition for up to 15,000 ms; waitUntil throws if the condition is still false at the
 * end.
 */
private fun ComposeTestRule.awaitTrue(condition: () -> Boolean) = waitUntil(15_000) { condition() }
