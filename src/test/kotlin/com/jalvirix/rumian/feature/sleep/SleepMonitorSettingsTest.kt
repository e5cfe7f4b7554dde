/*
 * Covers the sleep monitor's settings from three sides. The first test starts a Sleep session with
 * a 7:30 alarm through the session manager, then flips each setting on SleepViewModel. It checks
 * the scheduled wake alarms, the running request, the refresh sent to SleepMonitorService, the
 * view model's state and the sleep_monitor_feature_settings preferences. The second test walks the
 * sleep-experience optimisation page from the profile tab, checking the settings intents each step
 * opens and when a step counts as done. The third turns the snooze wheel away and back, and checks
 * that the saved minutes did not change.
 */
package com.jalvirix.rumian.feature.sleep

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.jalvirix.rumian.R
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.capability.alarm.WakeAlarmManager
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorService
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.enterAsGuest
import com.jalvirix.rumian.testing.enterAsGuestReadyToSleep
import com.jalvirix.rumian.testing.singletons
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.viewModel
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class SleepMonitorSettingsTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    @Test
    fun monitorSettingsAreStoredAndReachTheRunningSessionAndService() {
        val app = compose.activity.application
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Wake alarms are picked out by the action of the pending intent each scheduled alarm
        // carries, so other alarms in AlarmManager are ignored.
        val wakeAlarms = {
            alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.action == WakeAlarmManager.ACTION_WAKE_ALARM }
        }
        val sessions = compose.singletons.sleepSessionManager()
        compose.activity.lifecycleScope.launch {
            // A Sleep request with the alarm on at 7:30 must leave exactly one wake alarm
            // scheduled, which the wait below checks.
            sessions.start(SleepLaunchRequest(mode = SleepLaunchMode.Sleep, alarmEnabled = true, alarmHour24 = 7, alarmMinute = 30))
        }
        compose.awaitTrue { sessions.currentRequest.value != null && wakeAlarms().size == 1 }
        // This drains Robolectric's queue of started services and returns their actions.
        // nextStartedService returns null once the queue is empty, which ends the sequence.
        val started = { generateSequence { shadowOf(app).nextStartedService }.map { it.action }.toList() }
        // Called once and the result dropped, so the starts made while the session began are
        // discarded and the next call sees only later ones.
        started()

        val vm = compose.viewModel<SleepViewModel>()
        // Turning the alarm off must cancel the scheduled alarm and also reach the running
        // session's request.
        vm.setWakeAlarmEnabled(false)
        compose.awaitTrue { wakeAlarms().isEmpty() && sessions.currentRequest.value?.alarmEnabled == false }
        vm.setRecordSoundEnabled(false)
        vm.setRealtimeDecibelEnabled(false)
        // Since the drain above, at least one of the two microphone-related toggles has sent a
        // refresh start to the monitor service.
        assertTrue(started().contains(SleepMonitorService.ACTION_REFRESH))
        vm.setLightWakeEnabled(false)
        vm.setRingVibrationEnabled(false)
        // Neither the padded ringtone code nor the 30 snooze minutes is kept as given; the
        // assertions below expect piano and 10 instead.
        vm.setRingtoneCode(" Butterfly ")
        vm.setSnoozeMinutes(30)

        val settings = vm.monitorSettings.value
        // Turning off sound recording shows up as microphone sampling being off.
        assertEquals(false, settings.microphoneSamplingEnabled)
        assertEquals(listOf(false, false, false, "piano", 10), listOf(settings.lightWakeEnabled, settings.ringVibrationEnabled, settings.wakeAlarmEnabled, settings.ringtoneCode, settings.snoozeMinutes))
        // Each getter's default differs from the expected value: true against false, null against
        // piano, 0 against 10. A missing key therefore fails the check instead of passing by
        // chance.
        val prefs = app.getSharedPreferences("sleep_monitor_feature_settings", Context.MODE_PRIVATE)
        assertEquals(listOf(false, false, "piano", 10), listOf(prefs.getBoolean("record_sound_enabled", true), prefs.getBoolean("light_wake_enabled", true), prefs.getString("ringtone_code", null), prefs.getInt("snooze_minutes", 0)))

        // Turning the alarm back on during the session schedules exactly one wake alarm again.
        vm.setWakeAlarmEnabled(true)
        compose.awaitTrue { wakeAlarms().size == 1 }
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    fun theOptimisationPageShowsEachStepsStatusAndOpensItsSettings() {
        compose.enterAsGuest()
        compose.onNodeWithTag("bottom_nav_profile").performClick()
        // The profile list is scrolled until the optimisation entry is composed, so that the tap
        // can find it.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("睡眠体验优化"))
        compose.tap("睡眠体验优化")
        compose.waitForText("忽略电池优化")
        val actions = { compose.onAllNodes(hasText("去设置")).fetchSemanticsNodes().size }
        // Three steps still offer 去设置 when the page first opens.
        assertEquals(3, actions())

        val app = shadowOf(compose.activity.application)
        compose.onAllNodes(hasText("去设置"))[0].performClick()
        // Only the last activity started is kept, and the earlier ones are drained from the queue.
        val battery = generateSequence { app.nextStartedActivity }.last()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        // The battery request names this app's own package as its data URI.
        assertEquals("package:${compose.activity.packageName}", battery.dataString)

        // Background running is opened in the app's details; back from there, it shows as done.
        compose.onAllNodes(hasText("去设置"))[1].performClick()
        val details: Intent = generateSequence { app.nextStartedActivity }.last()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        // Moving the activity to STARTED and back to RESUMED simulates returning from the settings
        // screen. The page then rechecks its steps, and the count of 去设置 drops to two.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.awaitTrue { actions() == 2 }

        // Locking the task in recents has its own guide: the phone-frame clip plays, and read to its end the step is done.
        val done = { compose.onAllNodes(hasContentDescription("已完成")).fetchSemanticsNodes().size }
        val doneBefore = done()
        compose.tap("怎么做")
        compose.waitForText("我知道了")
        // single() fails unless exactly one instruction text containing 长按【 is shown.
        compose.onAllNodes(hasText("长按【", substring = true)).fetchSemanticsNodes().single()
        // The clip is shown in a VideoView, which findVideoView finds by walking the window's view
        // tree.
        val video = shadowOf(compose.activity.window.decorView.findVideoView()!!)
        assertEquals("android.resource://${compose.activity.packageName}/${R.raw.recents}", video.videoURIString)
        // The clip must already be playing when the guide opens.
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        compose.tap("我知道了")
        // Closing the guide with 我知道了 marks one more step done, and no 怎么做 button is left.
        compose.awaitTrue { done() == doneBefore + 1 && compose.onAllNodes(hasText("怎么做")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun theSnoozeWheelTurnedAwayAndBackToTheSavedMinutesKeepsThem() {
        compose.enterAsGuestReadyToSleep()
        compose.onNodeWithContentDescription("记录睡眠").performClick()
        // The night starts once the picker has settled, as SleepRecordTest starts it.
        compose.waitForText("开始睡眠")
        // Waits until the 睡眠助手 loading text is gone, so the picker holds its settled values before
        // the night starts.
        compose.awaitTrue { compose.onAllNodes(hasText("睡眠助手")).fetchSemanticsNodes().isEmpty() }
        compose.tap("开始睡眠")
        // Dismisses the one-time optimisation prompt without changing anything.
        compose.tap("暂不设置")
        compose.waitFor(hasContentDescription("调节"))
        compose.onNodeWithContentDescription("调节").performClick()
        // The snooze row is scrolled into view and opened, and the wait below holds until the
        // wheel has a scroll-to-index action.
        compose.onNodeWithText("再睡一会").performScrollTo().performClick()
        compose.waitFor(hasScrollToIndexAction())
        // The wheel starts on the saved 5 minutes; it is turned two rows on, then back.
        val row = with(compose.density) { 52.dp.toPx() }
        for (by in listOf(2 * row, -2 * row)) {
            // The ScrollBy semantics action is invoked with a vertical offset only.
            compose.onNode(hasScrollToIndexAction()).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, by) }
            compose.waitForIdle()
        }
        compose.tap("好")
        compose.waitForIdle()
        // After confirming with 好, the stored value is still the starting 5. The default of 0
        // makes a missing key fail.
        assertEquals(5, compose.activity.getSharedPreferences("sleep_monitor_feature_settings", Context.MODE_PRIVATE).getInt("snooze_minutes", 0))
    }

    /**
     * Searches depth-first and returns the first VideoView at or below this view, or null if there
     * is none.
     */
    private fun View.findVideoView(): VideoView? =
        this as? VideoView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findVideoView() } }
}
