/*
 * Robolectric tests drive the wake alarm through the running app, with the stub backend up. A
 * sleep session started with a 07:30 alarm schedules one AlarmManager entry. Firing that entry
 * launches WakeAlarmActivity, which loops the default alarm sound at low volume, and the snooze
 * tap reschedules the alarm about five minutes out. The second test toggles the alarm off and on
 * and checks the stored runtime row still shows no playback, and the third checks that both
 * ringtone players are released when the sound cannot be read.
 */
package com.jalvirix.rumian.capability.alarm

import android.Manifest
import android.app.AlarmManager
import android.app.KeyguardManager
import android.content.Intent
import android.media.MediaPlayer
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.lifecycleScope
import com.jalvirix.rumian.app.MainActivity
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.feature.home.SleepLaunchMode
import com.jalvirix.rumian.feature.home.SleepLaunchRequest
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.awaitTrue
import org.robolectric.shadows.ShadowLooper
import com.jalvirix.rumian.testing.singletons
import java.io.IOException
import java.util.Calendar
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class WakeAlarmTest {
    private val backend = BackendRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The backend rule is the outer rule, so the server is up before the compose rule launches
     * MainActivity and stays up until the activity is closed.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(compose)

    // Coroutines resume on the main looper, so it is idled while waiting.
    private fun await(condition: () -> Boolean) = compose.awaitTrue { ShadowLooper.idleMainLooper(); condition() }

    @Test
    fun theWakeAlarmFiresRingsAndSnoozeReschedulesIt() {
        val app = compose.activity.application
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // This is a lambda so each call lists the current alarms, which change after the snooze.
        // Filtering by action ignores any other alarms the app schedules.
        val wakeAlarms = {
            alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.action == WakeAlarmManager.ACTION_WAKE_ALARM }
        }
        // Registering 30 s media info for the default alarm URI lets ShadowMediaPlayer treat that
        // sound as a playable source.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
            ShadowMediaPlayer.MediaInfo(30_000, 0),
        )
        val players = mutableListOf<Pair<MediaPlayer, ShadowMediaPlayer>>()
        // Every player created from here on is recorded, so the last entry after the wake screen
        // opens is the one that rings.
        ShadowMediaPlayer.setCreateListener { player, shadow -> players += player to shadow }

        val sessions = compose.singletons.sleepSessionManager()
        // The sessions start call is launched on the activity's scope rather than blocked on. The
        // await helper idles the main looper so it can resume.
        compose.activity.lifecycleScope.launch {
            sessions.start(SleepLaunchRequest(mode = SleepLaunchMode.Sleep, alarmEnabled = true, alarmHour24 = 7, alarmMinute = 30))
        }
        await { sessions.currentRequest.value != null && wakeAlarms().size == 1 }
        val alarm = wakeAlarms().single()
        // The trigger time is read in the default time zone, so an alarm set for 07:30 reads back
        // as hour 7, minute 30.
        val trigger = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(7 to 30, trigger.get(Calendar.HOUR_OF_DAY) to trigger.get(Calendar.MINUTE))
        // The trigger must lie in the future. A run after 07:30 therefore expects tomorrow's
        // 07:30.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())

        // The alarm fires: the receiver opens the wake screen.
        alarms.fireAlarm(alarm)
        // `nextStartedActivity` removes each intent it returns, so the first match is kept in
        // `launch` and later polls do not drain the queue again.
        var launch: Intent? = null
        await {
            launch = launch ?: generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == WakeAlarmActivity::class.java.name }
            launch != null
        }
        // The phone is locked at night; the wake screen shows over the lock screen.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // The captured intent is replayed into a real WakeAlarmActivity; `setup()` takes it
        // through create, start and resume.
        val activity = Robolectric.buildActivity(WakeAlarmActivity::class.java, launch).setup().get()

        // It rings: the default alarm sound loops, starting low because light wake is on.
        val (player, ringing) = players.last()
        assertEquals(ShadowMediaPlayer.State.STARTED, ringing.state)
        assertTrue(player.isLooping)
        // A left volume of 0.16 (within 0.001) is the low starting level checked for light wake.
        assertEquals(0.16f, ringing.leftVolume, 0.001f)

        // The time is taken before the tap so it is a lower bound for the snooze window.
        val snoozedAt = System.currentTimeMillis()
        compose.onNodeWithText("再睡 5 分钟").performClick()
        await { activity.isFinishing }
        assertTrue(ringing.state != ShadowMediaPlayer.State.STARTED)
        val snooze = wakeAlarms().single()
        assertEquals("再睡 5 分钟", shadowOf(snooze.operation).savedIntent.getStringExtra(WakeAlarmManager.EXTRA_LABEL))
        // With snoozedAt = 0, the trigger must fall between 240000 and 300000 ms, so the check
        // allows up to a minute of early scheduling.
        assertTrue(snooze.triggerAtTime in snoozedAt + 4 * 60_000..snoozedAt + 5 * 60_000)
    }

    @Test
    fun changingTheAlarmWhileNothingPlaysKeepsPlaybackOffForRecovery() {
        val sessions = compose.singletons.sleepSessionManager()
        // The runtime DAO is read directly so the test sees what a restart would recover from.
        val runtime = DatabaseModule.provideDatabase(compose.activity).sleepSessionRuntimeDao()
        compose.activity.lifecycleScope.launch {
            sessions.start(SleepLaunchRequest(mode = SleepLaunchMode.Sleep, alarmEnabled = true, alarmHour24 = 7, alarmMinute = 30))
        }
        // `getCurrent` suspends, so it is run blocking inside each poll.
        await { runBlocking { runtime.getCurrent() } != null }
        // A sleep record with no sound: the alarm is turned off and on again.
        compose.activity.lifecycleScope.launch { sessions.setWakeAlarmEnabled(false) }
        await { runBlocking { runtime.getCurrent() }?.alarmEnabled == false }
        compose.activity.lifecycleScope.launch { sessions.setWakeAlarmEnabled(true) }
        await { runBlocking { runtime.getCurrent() }?.alarmEnabled == true }
        // After the off/on toggle, `playbackActive` must still be false, since no sound was ever
        // playing.
        assertFalse(runBlocking { runtime.getCurrent() }!!.playbackActive)
    }

    @Test
    fun aRingtoneThatCannotBeReadLeavesNoPlayerBehind() {
        val app = compose.activity.application
        // Opening the default alarm URI now throws this IOException in any player.
        ShadowMediaPlayer.addException(
            DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI),
            IOException("unreadable ringtone"),
        )
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }

        // The alarm player and the preview player are each tried once against the unreadable
        // sound.
        AlarmRingtonePlayer(app).start()
        WakeRingtonePreviewPlayer(app).play("system_alarm")

        assertEquals(2, players.size)
        // Exactly one player per attempt is created, and both end in the END state, that is,
        // released rather than left idle.
        assertTrue(players.all { it.state == ShadowMediaPlayer.State.END })
    }
}
