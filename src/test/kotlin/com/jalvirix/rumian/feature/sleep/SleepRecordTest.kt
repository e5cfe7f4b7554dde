/*
 * Runs whole nights through the app, against the test backend and the app's own database. The main
 * test starts from Home's picker, monitors a fake microphone tone, and changes the alarm. It then
 * backdates the session and fills it with samples before holding to stop into a report. Other
 * tests cover a stop that is too short, a refused microphone, a nap over the cap, a meditation
 * request whose content and audio ids differ, and the eased noise display. Robolectric only
 * records service starts, so runMonitorService hands them to one controlled SleepMonitorService
 * instance.
 */
package com.jalvirix.rumian.feature.sleep

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.capability.alarm.WakeAlarmManager
import com.jalvirix.rumian.capability.sleepmonitor.runtime.SleepRealtimeMonitorCenter
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorService
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.core.database.entity.AudioEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import com.jalvirix.rumian.feature.sleep.record.SleepRecordSetupViewModel
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import com.jalvirix.rumian.testing.backdateSession
import com.jalvirix.rumian.testing.enterAsGuest
import com.jalvirix.rumian.testing.hearSteadyTone
import com.jalvirix.rumian.testing.playbackState
import com.jalvirix.rumian.testing.setNetworkOnline
import com.jalvirix.rumian.testing.singletons
import com.jalvirix.rumian.testing.tap
import com.jalvirix.rumian.testing.viewModel
import com.jalvirix.rumian.testing.waitFor
import com.jalvirix.rumian.testing.waitForText
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class SleepRecordTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Built lazily, so the database is opened only when a test first touches it.
     */
    private val db by lazy { DatabaseModule.provideDatabase(app) }

    /**
     * Matches substrings, so a text that is part of a longer label also counts as shown.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * runBlocking lets the test thread call the suspending DAO query directly.
     */
    private fun activeSession(): SleepSessionEntity? = runBlocking { db.sleepSessionDao().getLatestActiveSession() }

    private fun wakeAlarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.action == WakeAlarmManager.ACTION_WAKE_ALARM }

    @Before
    fun skipPlacementGuide() {
        // commit writes synchronously, so the hidden-guide flag is stored before any test body
        // runs.
        app.getSharedPreferences("sleep_start_guide_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("hide_sleep_start_guide", true).commit()
    }

    @After
    fun quietMicrophone() = ShadowAudioRecord.clearSource()

    /** Robolectric only records service starts: the app's own intents to the monitor service are handed to one instance here. */
    private var monitor: ServiceController<SleepMonitorService>? = null

    private fun runMonitorService() {
        // Every pending start is pulled from the queue, and starts for other services are dropped.
        // The first start aimed at the monitor creates the service. Each start, the first
        // included, is then delivered to the same instance with startCommand, always with startId
        // 1.
        generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == SleepMonitorService::class.java.name }
            .forEach { intent ->
                monitor = (monitor ?: Robolectric.buildService(SleepMonitorService::class.java, intent).create())
                    .withIntent(intent).startCommand(0, 1)
            }
    }

    /**
     * Both the microphone and notification permissions are granted without any dialog.
     */
    private fun grantMicrophone() = shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)

    /** Opens the picker from Home's "记录睡眠" once the assistant's recommendation has loaded into it. */
    private fun openPicker() {
        compose.enterAsGuest()
        compose.onNodeWithContentDescription("记录睡眠").performClick()
        compose.waitForText("开始睡眠")
        compose.awaitTrue { compose.onAllNodes(hasText("睡眠助手")).fetchSemanticsNodes().isEmpty() }
    }

    /** Starts from the picker, passes the one-time optimisation prompt, waits for the session and the sleep screen. */
    private fun startFromPicker(): SleepSessionEntity {
        compose.tap("开始睡眠")
        // Either the one-time prompt or the hold hint ends this wait, which can last up to 30
        // seconds.
        compose.awaitTrue(30_000) { shows("保持睡眠记录可用") || shows("长按结束") }
        if (shows("保持睡眠记录可用")) compose.tap("暂不设置")
        // Waits for a stored active session, with the hold hint shown and 好好休息 no longer shown.
        compose.awaitTrue(30_000) { activeSession() != null && shows("长按结束") && !shows("好好休息") }
        // The !! cannot fail here, because the wait above required an active session.
        return activeSession()!!
    }

    private fun holdToStop() {
        val button = compose.onNodeWithContentDescription("长按结束睡眠")
        button.performTouchInput { down(center) }
        // The press is held for 1500 ms of the compose test clock before it is released.
        compose.mainClock.advanceTimeBy(1_500)
        button.performTouchInput { up() }
    }

    @Test
    fun aNightStartedFromHomeIsMonitoredAndHeldToStopIntoItsReport() {
        grantMicrophone()
        app.setNetworkOnline(true)
        openPicker()
        val session = startFromPicker()

        // The session carries the assistant's choice and the alarm, which is scheduled; monitoring
        // and the assistant's playback start.
        assertEquals(listOf("Sleep", true), listOf(session.mode, session.alarmEnabled))
        // The assistant's recommendation has been attached to the session as its content.
        assertTrue(session.contentId != null)
        // single() requires exactly one wake alarm; its trigger time is read in the device's zone.
        val alarm = Instant.ofEpochMilli(wakeAlarms().single().triggerAtTime).atZone(ZoneId.systemDefault())
        assertEquals(listOf(session.alarmHour24, session.alarmMinute), listOf(alarm.hour, alarm.minute))
        // Waits up to 20 seconds for either the chosen content or a white noise to be playing.
        compose.awaitTrue(20_000) { playbackState().let { it.contentId != null || it.whiteNoises.isNotEmpty() } }

        // The monitor the app started hears a steady tone, and the sleep screen shows its live level.
        hearSteadyTone()
        // The monitor service is started only now, once the fake microphone plays a steady tone.
        runMonitorService()
        compose.awaitTrue(30_000) { shows("dB(A)") }

        // The sleep screen shows the alarm; its sheet opens from the pill.
        val alarmText = "%02d:%02d".format(alarm.hour, alarm.minute)
        compose.waitForText(alarmText)
        compose.tap(alarmText)
        compose.waitForText("修改闹钟")
        compose.tap("确定")
        // Confirming the sheet without changes keeps exactly one wake alarm.
        compose.awaitTrue { !shows("修改闹钟") && wakeAlarms().size == 1 }

        // The night began seven hours ago: a quiet, still record with a restless last hour.
        val start = System.currentTimeMillis() - 7 * 3_600_000L
        compose.backdateSession(db, session.id, start)
        runBlocking {
            // Inserts 420 one-minute samples. Minutes 360 to 419 are restless, at 48 dB with
            // motion 60. Minutes 0 to 19 have motion 25, and the rest have motion 2, all at 30 dB.
            for (minute in 0 until 7 * 60) {
                val restless = minute >= 6 * 60
                db.sleepMonitorSampleDao().insert(
                    SleepMonitorSampleEntity(
                        sessionId = session.id, sampleTimeMillis = start + minute * 60_000L, elapsedMinutes = minute,
                        stage = "LIGHT", noiseLevel = "QUIET", noiseDb = if (restless) 48 else 30,
                        motionLevel = if (restless) 60 else if (minute < 20) 25 else 2,
                    ),
                )
            }
        }

        holdToStop()
        // Building the report can take a while, so the wait allows up to 120 seconds.
        compose.awaitTrue(120_000) { runBlocking { db.sleepReportDao().getBySessionId(session.id) } != null }
        compose.waitFor(hasText("睡眠报告"))
        // Neither the hold hint nor the bottom navigation may remain, which means the report has
        // replaced the sleep screen.
        compose.awaitTrue { !shows("长按结束") && compose.onAllNodes(hasTestTag("bottom_nav_home")).fetchSemanticsNodes().isEmpty() }
        // Stopping also stops the monitor.
        runMonitorService()
        compose.awaitTrue { shadowOf(monitor!!.get()).isStoppedBySelf }
        val report = runBlocking { db.sleepReportDao().getBySessionId(session.id) }!!
        // The report covers at least the 420 backdated minutes.
        assertTrue(report.recordDurationMinutes >= 7 * 60)
        // The score is looked for on screen only when the report marks it as available.
        if (report.scoreAvailable) compose.awaitTrue { shows("${report.score}") }
        assertEquals("MANUAL_LONG_PRESS_STOP", runBlocking { db.sleepSessionDao().getById(session.id) }!!.endReason)
        // Ending the night leaves no wake alarm scheduled.
        assertTrue(wakeAlarms().isEmpty())
    }

    @Test
    fun stoppingBeforeTheMinimumShowsTheTooShortDialogAndReturnsHome() {
        grantMicrophone()
        openPicker()
        val session = startFromPicker()

        holdToStop()
        compose.waitForText("睡眠监测时间过短")
        compose.tap("返回首页")
        compose.waitFor(hasTestTag("bottom_nav_home"))
        val closed = runBlocking { db.sleepSessionDao().getById(session.id) }!!
        // The stop that was too short still closes the session as finished, with the long-press
        // reason, but produces no report.
        assertEquals(listOf(SleepSessionEntity.STATUS_FINISHED, "MANUAL_LONG_PRESS_STOP"), listOf(closed.status, closed.endReason))
        assertNull(runBlocking { db.sleepReportDao().getBySessionId(session.id) })
    }

    @Test
    fun withoutTheMicrophoneARefusedRequestStartsNothing() {
        // The microphone is not granted in this test, so tapping start leads to the permission
        // request.
        openPicker()
        compose.tap("开始睡眠")
        compose.tap("继续授权")
        val request = shadowOf(compose.activity).lastRequestedPermission
        // Only the microphone is requested here, not notifications.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        compose.runOnUiThread {
            // The denial is delivered through the activity's callback on the UI thread.
            compose.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        compose.waitForText("未开启录音权限，无法开始睡眠监测")
        // The refused request leaves no active session, no wake alarm, and the user on Home.
        assertNull(activeSession())
        assertTrue(wakeAlarms().isEmpty())
        assertTrue(compose.onAllNodes(hasTestTag("bottom_nav_home")).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun aNapFromRecordSetupSetsItsAlarmAtTheEndOfTheNap() {
        grantMicrophone()
        compose.enterAsGuest()
        // Taken before the request, so the alarm's trigger time can be bounded from below.
        val before = System.currentTimeMillis()
        compose.viewModel<SleepRecordSetupViewModel>().startSleepSession(
            SleepLaunchRequest(mode = SleepLaunchMode.Nap, alarmEnabled = true, napMinutes = 200),
        )
        compose.awaitTrue { activeSession() != null && wakeAlarms().isNotEmpty() }
        val nap = activeSession()!!
        // The nap's length is capped at two hours, and its one alarm rings when the nap ends.
        assertEquals(listOf("Nap", 120), listOf(nap.mode, nap.napMinutes))
        val trigger = wakeAlarms().single().triggerAtTime
        // The lower bound is before, rounded down to the minute, plus 120 minutes, because the
        // alarm keeps only an hour and a minute. For example, a request at 10:15:40 must trigger
        // no earlier than 12:15:00. The upper bound is now plus 120 minutes.
        assertTrue(trigger in before - before % 60_000L + 120 * 60_000L..System.currentTimeMillis() + 120 * 60_000L)
        val alarm = Instant.ofEpochMilli(trigger).atZone(ZoneId.systemDefault())
        // The session stores the alarm's local hour and minute.
        assertEquals(listOf(alarm.hour, alarm.minute), listOf(nap.alarmHour24, nap.alarmMinute))
    }

    @Test
    fun aMeditationChoicePlaysItsOwnAudioThoughAnotherContentsAudioIsCachedUnderThatAudiosId() {
        grantMicrophone()
        app.setNetworkOnline(true)
        compose.enterAsGuest()
        // Content and audio ids are separate sequences: audio 2003 of a content numbered 1001 is cached too.
        runBlocking { db.audioDao().upsertAll(listOf(AudioEntity(2003, 1, 1001, 1, 1, null, null, null, null, null, null, null, 1, 1, 0L))) }
        compose.activity.lifecycleScope.launch {
            // Recommends content 101, with target type 2, as a meditation, and leaves the alarm
            // off.
            compose.singletons.sleepSessionManager().start(
                SleepLaunchRequest(SleepLaunchMode.Sleep, false, recommendTargetType = 2, recommendContentId = 101, assistantKind = SleepAssistantContentKind.Meditation),
            )
        }
        compose.awaitTrue(20_000) { playbackState().contentId != null }
        assertEquals(1001L, playbackState().contentId)
    }

    @Test
    fun theShownNoiseLevelKeepsEasingToANewSteadyLevel() {
        // A fresh center and a hand-built view model are used, so noise updates reach only this
        // instance and not the app's monitor.
        val center = SleepRealtimeMonitorCenter()
        val vm = compose.singletons.let {
            SleepViewModel(it.audioPlaybackManager(), it.sleepSessionManager(), center, it.sleepMonitorFeatureSettingsRepository())
        }
        // A collector keeps uiState subscribed while the test reads its value, and it is cancelled
        // at the end.
        val shown = compose.activity.lifecycleScope.launch { vm.uiState.collect {} }
        center.updateNoiseDb(30)
        // The first reading of 30 must be shown as it is.
        compose.awaitTrue { vm.uiState.value.environmentNoiseDb == 30 }
        // A steady jump is eased in steps until the display holds the new level.
        center.updateNoiseDb(60)
        // Easing from 30 to 60 is given up to 30 seconds to settle on the new level.
        compose.awaitTrue(30_000) { vm.uiState.value.environmentNoiseDb == 60 }
        shown.cancel()
    }
}
