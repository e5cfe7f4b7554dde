/*
 * Drives SleepMonitorService directly, with no activity. A seeded session has a sample five
 * minutes old, so a resume intent should record a gap. The test then checks the foreground
 * notification and the live noise level from a fake steady tone. Accelerometer shaking and an
 * unlock broadcast follow, and a stop intent must end the service. The stored samples must show
 * motion, noise and phone use, with a final sample written at stop.
 */
package com.jalvirix.rumian.capability.sleepmonitor.service

import android.Manifest
import android.app.Application
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.testing.BackendRule
import com.jalvirix.rumian.testing.hearSteadyTone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class SleepMonitorServiceTest {
    /**
     * Only the backend rule runs here; no activity is launched.
     */
    @get:Rule
    val backend = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The fake microphone source is cleared after each test so the tone does not carry into other
     * tests.
     */
    @After
    fun tearDown() = ShadowAudioRecord.clearSource()

    /**
     * Polls for up to 15 s, idling the main looper and sleeping 50 ms between checks so work on
     * other threads can advance. On timeout, `check` throws IllegalStateException("timed out").
     */
    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    @Test
    fun motionNoiseAndUnlocksLandInSamplesAndStopFlushesTheLastOne() = runBlocking {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        val sensors = app.getSystemService(SensorManager::class.java)
        // Without an added accelerometer, the service would find no sensor to listen to.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).addSensor(accelerometer)
        // The microphone hears a steady tone.
        hearSteadyTone()

        // A session whose last sample is five minutes old: resuming it records the silence as a gap.
        val db = DatabaseModule.provideDatabase(app)
        val now = System.currentTimeMillis()
        // The session started ten minutes ago, and its only sample is at the five-minute mark.
        val start = now - 10 * 60_000
        val sessionId = db.sleepSessionDao().insert(SleepSessionEntity(startTimeMillis = start, mode = "SLEEP", alarmEnabled = false))
        db.sleepMonitorSampleDao().insert(
            SleepMonitorSampleEntity(sessionId = sessionId, sampleTimeMillis = now - 5 * 60_000, elapsedMinutes = 5, stage = "LIGHT", noiseLevel = "QUIET"),
        )

        val controller = Robolectric.buildService(
            SleepMonitorService::class.java,
            Intent(app, SleepMonitorService::class.java)
                .setAction(SleepMonitorService.ACTION_START_OR_RESUME)
                .putExtra(SleepMonitorService.EXTRA_SESSION_ID, sessionId)
                .putExtra(SleepMonitorService.EXTRA_SESSION_START_TIME, start),
        ).create().startCommand(0, 1)
        val service = controller.get()
        // Events sent before the service registers its listener would reach no one, so this wait
        // must come first.
        await { shadowOf(sensors).listeners.isNotEmpty() }
        await { runBlocking { db.sleepMonitorGapDao().getBySessionId(sessionId) }.isNotEmpty() }
        val gap = db.sleepMonitorGapDao().getBySessionId(sessionId).single()
        // The gap starts at the last stored sample's time, now minus 300000 ms.
        assertEquals(now - 5 * 60_000, gap.startTimeMillis)
        assertEquals("APP_RESTORED", gap.reason)
        assertEquals(SleepMonitorService.NOTIFICATION_ID, shadowOf(service).lastForegroundNotificationId)
        // The live level the sleep screen shows comes from the tone.
        await { service.sleepRealtimeMonitorCenter.noiseDb.value > 0 }

        // The phone is shaken for six seconds, then unlocked.
        for (second in 1..7) {
            // The z value alternates between 16 and 9.8 each second. Timestamps are in
            // nanoseconds: seconds 1 to 7 give seven events spanning six seconds.
            val z = if (second % 2 == 0) 9.8f else 16f
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(3f, 2f, z))
                    .setTimestamp(second * 1_000_000_000L).build(),
            )
        }
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        ShadowLooper.idleMainLooper()
        // Real time passes so the broadcast and sensor handling can be written before the stop.
        Thread.sleep(1_500)

        // The time is taken before the stop intent, so a final sample at or after it can only come
        // from the stop.
        val stopAt = System.currentTimeMillis()
        controller.withIntent(Intent(app, SleepMonitorService::class.java).setAction(SleepMonitorService.ACTION_STOP))
            .startCommand(0, 2)
        await { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(sensors).listeners.isEmpty())

        val samples = db.sleepMonitorSampleDao().getBySessionId(sessionId).sortedBy { it.sampleTimeMillis }
        assertTrue(samples.last().sampleTimeMillis >= stopAt)
        // The failure message lists all motion levels, and at least one must reach 30.
        assertTrue("motion ${samples.map { it.motionLevel }}", samples.any { it.motionLevel >= 30 })
        assertTrue("noise ${samples.map { it.noiseDb }}", samples.any { it.noiseDb > 0 })
        assertTrue(samples.any { it.phoneUsed })
    }
}
