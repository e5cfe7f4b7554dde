/*
 * Checks LocalStorageMaintenance.runOnce against an in-memory session holding rows from 31 days
 * ago and from now. After the run, old samples and gaps are gone, and the old non-PTT audio event
 * is removed along with its clip file on disk. The old PTT event and the recent event stay. Using
 * a plain Application keeps the app's own startup code out of the test.
 */
package com.jalvirix.rumian.core.database

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.jalvirix.rumian.core.database.di.DatabaseModule
import com.jalvirix.rumian.core.database.entity.SleepAudioEventEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorGapEntity
import com.jalvirix.rumian.core.database.entity.SleepMonitorSampleEntity
import com.jalvirix.rumian.core.database.entity.SleepSessionEntity
import com.jalvirix.rumian.core.database.maintenance.LocalStorageMaintenance
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalStorageMaintenanceTest {
    @Test
    fun rawDataOlderThanThirtyDaysIsRemovedWithItsClips() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val db = DatabaseModule.provideDatabase(context)
        val now = System.currentTimeMillis()
        // 31 × 86400000 = 2678400000 ms before now, one day past a 30-day cutoff.
        val old = now - 31L * 24 * 60 * 60 * 1000
        // The session spans from old to now, so only its child rows are judged by age.
        val sessionId = db.sleepSessionDao().insert(
            SleepSessionEntity(startTimeMillis = old, endTimeMillis = now, mode = "SLEEP", alarmEnabled = false),
        )
        fun sample(time: Long) = SleepMonitorSampleEntity(
            sessionId = sessionId, sampleTimeMillis = time, elapsedMinutes = 0, stage = "LIGHT", noiseLevel = "LOW",
        )
        db.sleepMonitorSampleDao().insert(sample(old))
        db.sleepMonitorSampleDao().insert(sample(now))
        db.sleepMonitorGapDao().insert(SleepMonitorGapEntity(sessionId = sessionId, startTimeMillis = old, endTimeMillis = old + 1, reason = "X"))
        // A real file is written so its deletion can be checked; the other clip paths need not
        // exist.
        val clip = File(context.filesDir, "old_clip.wav").apply { writeText("clip") }
        fun event(time: Long, path: String, ptt: Boolean = false) = SleepAudioEventEntity(
            sessionId = sessionId, startTimeMillis = time, endTimeMillis = time + 1, eventType = "SNORE",
            peakLevelDb = 50, confidence = 80, clipFilePath = path, isPtt = ptt,
        )
        db.sleepAudioEventDao().insert(event(old, clip.path))
        // This event is as old as the first one but flagged PTT, so it stays.
        db.sleepAudioEventDao().insert(event(old, "kept_ptt.wav", ptt = true))
        db.sleepAudioEventDao().insert(event(now, "recent.wav"))

        // Passing `now` explicitly makes the cutoff the same time the rows were built from.
        LocalStorageMaintenance(db, db.sleepMonitorSampleDao(), db.sleepMonitorGapDao(), db.sleepAudioEventDao()).runOnce(now)

        // Only the sample stamped `now` remains.
        assertEquals(listOf(now), db.sleepMonitorSampleDao().getBySessionId(sessionId).map { it.sampleTimeMillis })
        assertTrue(db.sleepMonitorGapDao().getBySessionId(sessionId).isEmpty())
        assertEquals(
            setOf("kept_ptt.wav", "recent.wav"),
            db.sleepAudioEventDao().getBySessionId(sessionId).map { it.clipFilePath }.toSet(),
        )
        assertFalse(clip.exists())
    }
}
