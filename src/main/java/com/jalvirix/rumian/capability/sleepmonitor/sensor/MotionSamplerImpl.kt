/*
 * Turns raw accelerometer readings into a coarse motion level from 4 to 94. It delivers that level
 * to a callback at most once per five seconds of sensor time. start resets the filter state and
 * registers this object as a batched sensor listener, and stop unregisters it. Each sample updates
 * a low-pass gravity estimate, and the remaining linear acceleration, less a noise floor, is
 * summed into a window. When the window spans the dispatch interval, its average and capped peak
 * are blended, smoothed to rise faster than it falls, mapped to a level and passed on.
 */
package com.jalvirix.rumian.capability.sleepmonitor.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import android.util.Log

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

@Singleton
class MotionSamplerImpl @Inject constructor(
    @ApplicationContext private val context: Context
) : MotionSampler, SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Prefers a wake-up accelerometer, which wakes the processor to deliver its batched events,
     * and otherwise falls back to the default one; it is null when the device has none, which
     * start reports as unavailable.
     */
    private val accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).firstOrNull { it.isWakeUpSensor }
        ?: sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    /**
     * Read on the sensor thread without the lock that start and stop take; stop clears it, so late
     * events invoke nothing.
     */
    @Volatile
    private var callback: ((Int) -> Unit)? = null

    @Volatile
    private var started = false

    /**
     * Low-pass estimate of gravity per axis, seeded from the first sample after start and
     * subtracted from each later one.
     */
    private var gravityX = 0f
    private var gravityY = 0f
    private var gravityZ = 0f
    private var gravityInitialized = false
    /**
     * Sensor-time milliseconds of the last dispatch, or of the seeding sample; a window closes
     * once 5000 ms have passed since then.
     */
    private var lastDispatchAt = 0L
    /**
     * Smoothed motion carried across dispatches; this value, not the raw window, is what gets
     * mapped to a level.
     */
    private var dispatchMotion = 0f
    /**
     * Running sum, count and peak of per-sample motion since the last dispatch, cleared by
     * resetWindow.
     */
    private var windowEnergySum = 0f
    private var windowSampleCount = 0
    private var windowPeak = 0f

    @Synchronized
    override fun start(onLevelChanged: (Int) -> Unit): MotionSamplerStartResult {
        // A repeated start keeps the callback already registered, ignores onLevelChanged and
        // reports registered as true.
        if (started) {
            return MotionSamplerStartResult(
                sensorAvailable = accelerometer != null,
                registered = true,
                wakeUpSensor = accelerometer?.isWakeUpSensor == true,
                sensorName = accelerometer?.name
            )
        }

        val sensor = accelerometer ?: return MotionSamplerStartResult(
            sensorAvailable = false,
            registered = false,
            wakeUpSensor = false
        )

        // Filter and window state are reset, so the first event after this registration seeds
        // gravity afresh instead of reusing an earlier run.
        callback = onLevelChanged
        started = true
        gravityInitialized = false
        lastDispatchAt = 0L
        dispatchMotion = 0f
        gravityX = 0f
        gravityY = 0f
        gravityZ = 0f
        resetWindow()

        // The last argument is the maximum report latency in microseconds, letting the hardware
        // batch up to five seconds of samples.
        val registered = sensorManager.registerListener(
            this,
            sensor,
            SensorManager.SENSOR_DELAY_NORMAL,
            SENSOR_BATCH_LATENCY_US
        )
        // Clearing both fields lets a later start try again instead of returning the
        // already-started result.
        if (!registered) {
            Log.e(TAG, "Unable to register accelerometer for sleep monitoring")
            started = false
            callback = null
        }

        return MotionSamplerStartResult(
            sensorAvailable = true,
            registered = registered,
            wakeUpSensor = sensor.isWakeUpSensor,
            sensorName = sensor.name
        )
    }

    @Synchronized
    override fun stop() {
        if (!started) return
        started = false
        callback = null
        // Removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (!started) return
        val sample = event ?: return
        if (sample.sensor.type != Sensor.TYPE_ACCELEROMETER) return
        // Event timestamps are in nanoseconds; a zero or negative one falls back to elapsed
        // realtime in milliseconds.
        val nowMs = if (sample.timestamp > 0L) {
            sample.timestamp / 1_000_000L
        } else {
            SystemClock.elapsedRealtime()
        }

        // The first sample has no gravity estimate to subtract yet, so it only seeds one and
        // starts the dispatch clock without adding motion.
        if (!gravityInitialized) {
            gravityX = sample.values[0]
            gravityY = sample.values[1]
            gravityZ = sample.values[2]
            gravityInitialized = true
            lastDispatchAt = nowMs
            return
        }

        // Each axis keeps 90% of its estimate and takes 10% from the new reading, so slow
        // orientation changes are absorbed while quick movement stays in the linear part.
        gravityX = GRAVITY_ALPHA * gravityX + (1f - GRAVITY_ALPHA) * sample.values[0]
        gravityY = GRAVITY_ALPHA * gravityY + (1f - GRAVITY_ALPHA) * sample.values[1]
        gravityZ = GRAVITY_ALPHA * gravityZ + (1f - GRAVITY_ALPHA) * sample.values[2]

        val linearX = sample.values[0] - gravityX
        val linearY = sample.values[1] - gravityY
        val linearZ = sample.values[2] - gravityZ
        // A magnitude below the 0.025 noise floor counts as zero: 0.02 gives 0, and 0.1 gives
        // 0.075.
        val sampleMotion = max(
            0f,
            sqrt(linearX * linearX + linearY * linearY + linearZ * linearZ) - SENSOR_NOISE_FLOOR
        )
        windowEnergySum += sampleMotion
        windowSampleCount += 1
        windowPeak = max(windowPeak, sampleMotion)

        if (nowMs - lastDispatchAt >= DISPATCH_INTERVAL_MS) {
            lastDispatchAt = nowMs
            val averageMotion = if (windowSampleCount > 0) {
                windowEnergySum / windowSampleCount
            } else {
                0f
            }
            // Blends mean and peak, capping the peak at three times the mean plus 0.18 so one
            // spike cannot dominate; mean 0.1 and peak 0.5 give 0.072 + 0.28 × 0.48 = 0.2064.
            val windowSummary = 0.72f * averageMotion + 0.28f * min(windowPeak, averageMotion * 3f + 0.18f)
            // Rising values move 58% of the way toward the window summary and falling ones 24%;
            // from 0, a summary of 0.2064 lifts dispatchMotion to about 0.1197, which maps to
            // level 8.
            val alpha = if (windowSummary > dispatchMotion) ATTACK_ALPHA else RELEASE_ALPHA
            dispatchMotion = dispatchMotion * (1f - alpha) + windowSummary * alpha
            callback?.invoke(mapToMotionLevel(dispatchMotion))
            resetWindow()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun resetWindow() {
        windowEnergySum = 0f
        windowSampleCount = 0
        windowPeak = 0f
    }

    /**
     * Nine bands turn smoothed motion into levels from 4 to 94; each threshold is exclusive, so
     * exactly 0.12 maps to 16.
     */
    private fun mapToMotionLevel(value: Float): Int = when {
        value < 0.06f -> 4
        value < 0.12f -> 8
        value < 0.22f -> 16
        value < 0.38f -> 26
        value < 0.62f -> 38
        value < 0.95f -> 52
        value < 1.45f -> 68
        value < 2.2f -> 82
        else -> 94
    }

    companion object {
        private const val TAG = "MotionSampler"
        /**
         * Five seconds of allowed batching, in microseconds, matching the dispatch interval below.
         */
        private const val SENSOR_BATCH_LATENCY_US = 5_000_000
        private const val DISPATCH_INTERVAL_MS = 5_000L
        private const val GRAVITY_ALPHA = 0.9f
        private const val SENSOR_NOISE_FLOOR = 0.025f
        private const val ATTACK_ALPHA = 0.58f
        private const val RELEASE_ALPHA = 0.24f
    }
}
