/*
 * Drives AlarmReminderRepository against a StubServer with a real guest session, checking what it
 * keeps in AlarmReminderLocalStore, what it schedules through AlarmManager and what reaches the
 * server. setUp first publishes the server's base URL in the rumian.baseUrl property, then builds
 * OkHttp, Retrofit and the API, then takes a guest session, so that order is kept; tearDown stops
 * the server and clears the property. scheduledTriggers ties alarms to a reminder only through the
 * last path segment of each pending intent's data URI. The tests cover offline edits, a disable
 * confirmed with null data, rescheduling on reload and the weekday mask.
 */
package com.jalvirix.rumian.data.repository.alarmreminder

import android.app.AlarmManager
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.core.network.AuthInterceptor
import com.jalvirix.rumian.core.network.NetworkModule
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager
import com.jalvirix.rumian.data.repository.auth.AuthRepository
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderLocalStore
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderScheduler
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderSetting
import com.jalvirix.rumian.feature.alarmreminder.AlarmReminderType
import java.net.URI
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlarmReminderRepositoryTest {
    private val server = StubServer()
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The Robolectric shadow exposes scheduledAlarms, which every assertion on triggers reads.
     */
    private val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val localStore = AlarmReminderLocalStore(context)
    private val scheduler = AlarmReminderScheduler(context)
    private lateinit var repository: AlarmReminderRepository

    @Before
    fun setUp() = runBlocking {
        System.setProperty("rumian.baseUrl", server.start())
        val consent = PrivacyConsentManager(context).apply { grantUserConsent() }
        // The session store outlives a test in this process; the guest must come from this server.
        val session = UserSessionManager(context).apply { clearSessionBlocking() }
        val api = NetworkModule.provideApi(
            NetworkModule.provideRetrofit(NetworkModule.provideOkHttp(AuthInterceptor(session, consent), context)),
        )
        // setUp fails here unless the stub server hands out a guest session, so no test runs
        // without one.
        assertTrue(AuthRepository(api, session).ensureGuestSession().isSuccess)
        repository = AlarmReminderRepository(api, localStore, scheduler)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("rumian.baseUrl")
    }

    /**
     * 127 is 0b1111111, all seven weekday bits set, so the default reminder repeats every day at
     * 22:30.
     */
    private fun reminder(clientId: String, hour: Int = 22, repeatDays: Int = 127) = AlarmReminderSetting(
        clientId = clientId, type = AlarmReminderType.SLEEP_REMINDER, enabled = true, hour = hour, minute = 30,
        repeatDays = repeatDays,
    )

    private fun scheduledTriggers(clientId: String) = alarms.scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.data?.lastPathSegment == clientId }
        .map { it.triggerAtTime }

    @Test
    fun changesMadeWhileTheServerIsUnreachableStayLocalAndAreFlushedLater() = runBlocking {
        assertTrue(repository.save(reminder("kept")).isSuccess)
        // The port is kept so the server can come back on the same address the property still
        // points at.
        val port = URI(System.getProperty("rumian.baseUrl")).port
        server.stop()

        // Both calls fail while the server is down, yet the save stays in local settings and gets
        // an alarm, and the delete still removes kept locally and unschedules it.
        assertTrue(repository.save(reminder("offline", hour = 7)).isFailure)
        assertTrue(repository.delete(reminder("kept")).isFailure)
        assertEquals(listOf("offline"), repository.settings.value.map { it.clientId })
        assertEquals(1, scheduledTriggers("offline").size)
        assertTrue(scheduledTriggers("kept").isEmpty())

        // Restarting on the saved port lets the same API instance reach the server again.
        server.start(port)
        assertTrue(repository.refreshFromServer().isSuccess)
        // Only the offline reminder at hour 7 is left, so both the pending save and the pending
        // delete of kept were flushed.
        assertEquals(listOf("offline" to 7), server.store.reminders.map { it.clientId to it.hour })
        // Both queues empty means nothing is left to retry after the flush.
        assertTrue(localStore.dirtyClientIds().isEmpty() && localStore.deletedClientIds().isEmpty())
        // The flushed reminder has taken the id the server assigned.
        assertTrue(repository.settings.value.single().serverId != null)
    }

    @Test
    fun aDisableTheServerConfirmsWithoutDataCountsAsSynced() = runBlocking {
        // The server never had this reminder, so it confirms the disable with null data.
        assertTrue(repository.disable(reminder("never-synced")).isSuccess)
        // The disable is kept locally and, as the next lines check, is neither queued for retry
        // nor left with an alarm.
        assertFalse(localStore.get("never-synced")!!.enabled)
        assertTrue(localStore.dirtyClientIds().isEmpty())
        assertTrue(scheduledTriggers("never-synced").isEmpty())
    }

    @Test
    fun everyEnabledStoredReminderIsScheduledAgainOnReload() {
        (1..11).forEach { localStore.save(reminder("r$it")) }
        // The eleven reminders were written straight into the local store, so any alarm seen
        // afterwards comes from reloadLocal.
        repository.reloadLocal()
        assertTrue((1..11).all { scheduledTriggers("r$it").size == 1 })
    }

    @Test
    fun theNextTriggerFallsOnTheNextDayInTheWeekdayMask() {
        // Seconds and milliseconds are zeroed so expected triggers equal at(n).timeInMillis
        // exactly.
        val now = Calendar.getInstance().apply { set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // Calendar numbers Sunday 1 to Saturday 7, so (day + 5) % 7 gives Monday 0 through
        // Saturday 5 and Sunday 6; on a Wednesday (4) the bit is 1 shl 2 = 4.
        fun bit(day: Calendar) = 1 shl ((day.get(Calendar.DAY_OF_WEEK) + 5) % 7)
        // A clone is shifted so now itself stays fixed for every call.
        fun at(daysAhead: Int) = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, daysAhead) }
        // The reminder uses the current hour and minute; with seconds cut off that time is already
        // due or past today.
        val hour = now.get(Calendar.HOUR_OF_DAY)
        val minute = now.get(Calendar.MINUTE)
        fun schedule(clientId: String, mask: Int) {
            scheduler.apply(reminder(clientId).copy(hour = hour, minute = minute, repeatDays = mask))
        }

        // Today's time has just passed, so a today-only mask waits a week; tomorrow's bit gives tomorrow.
        schedule("today", bit(now))
        schedule("tomorrow", bit(at(1)))
        // The one trigger for the today-only mask is the same minute seven days on.
        assertEquals(listOf(at(7).timeInMillis), scheduledTriggers("today"))
        assertEquals(listOf(at(1).timeInMillis), scheduledTriggers("tomorrow"))

        // copy keeps the default hour, but disabling the clientId is enough to cancel its alarm.
        scheduler.apply(reminder("today").copy(enabled = false))
        assertTrue(scheduledTriggers("today").isEmpty())
    }
}
