/*
 * Holds the live sleep-monitor state as separate state flows that producers write through the
 * update methods and observers read without write access. Motion, noise and status are updated
 * independently, and out-of-range numbers are clamped rather than rejected. Each method sets its
 * flows one at a time, so a collector may briefly see some fields updated and others not yet. As a
 * singleton, one instance is shared by every injection site, and reset returns all flows to their
 * starting values.
 */
package com.jalvirix.rumian.capability.sleepmonitor.runtime

import com.jalvirix.rumian.capability.sleepmonitor.model.MonitorPowerMode
import com.jalvirix.rumian.capability.sleepmonitor.model.PhonePlacementQuality
import com.jalvirix.rumian.capability.sleepmonitor.model.SleepStage

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class SleepRealtimeMonitorCenter @Inject constructor() {
    /**
     * Noise level in decibels, kept within 0..140 by updateNoiseDb; it is 0 both at start and
     * after reset.
     */
    private val _noiseDb = MutableStateFlow(0)
    val noiseDb: StateFlow<Int> = _noiseDb.asStateFlow()

    /**
     * Persists across updateNoiseDb calls that omit the calibrated argument.
     */
    private val _noiseMeasurementCalibrated = MutableStateFlow(false)
    val noiseMeasurementCalibrated: StateFlow<Boolean> = _noiseMeasurementCalibrated.asStateFlow()

    private val _statusText = MutableStateFlow("睡眠监测准备中")
    val statusText: StateFlow<String> = _statusText.asStateFlow()

    private val _confidence = MutableStateFlow(0)
    val confidence: StateFlow<Int> = _confidence.asStateFlow()

    /**
     * Null until a status update supplies a stage, and again after reset.
     */
    private val _stage = MutableStateFlow<SleepStage?>(null)
    val stage: StateFlow<SleepStage?> = _stage.asStateFlow()

    /**
     * 0 means no updateStatus call since start or reset; otherwise it is the wall-clock time of
     * the last one.
     */
    private val _lastStatusUpdatedAtMs = MutableStateFlow(0L)
    val lastStatusUpdatedAtMs: StateFlow<Long> = _lastStatusUpdatedAtMs.asStateFlow()

    private val _phonePlacementQuality = MutableStateFlow(PhonePlacementQuality.UNKNOWN)
    val phonePlacementQuality: StateFlow<PhonePlacementQuality> = _phonePlacementQuality.asStateFlow()

    private val _powerMode = MutableStateFlow(MonitorPowerMode.NORMAL)
    val powerMode: StateFlow<MonitorPowerMode> = _powerMode.asStateFlow()

    private val _motionCaptureActive = MutableStateFlow(false)
    val motionCaptureActive: StateFlow<Boolean> = _motionCaptureActive.asStateFlow()

    private val _motionWakeUpSensor = MutableStateFlow(false)
    val motionWakeUpSensor: StateFlow<Boolean> = _motionWakeUpSensor.asStateFlow()

    private val _motionSensorName = MutableStateFlow<String?>(null)
    val motionSensorName: StateFlow<String?> = _motionSensorName.asStateFlow()

    private val _motionLevel = MutableStateFlow(0)
    val motionLevel: StateFlow<Int> = _motionLevel.asStateFlow()

    /**
     * 0 until the first updateMotionLevel, and reset to 0 whenever capture is reported inactive.
     */
    private val _lastMotionUpdatedAtMs = MutableStateFlow(0L)
    val lastMotionUpdatedAtMs: StateFlow<Long> = _lastMotionUpdatedAtMs.asStateFlow()

    fun updateMotionCaptureStatus(
        active: Boolean,
        wakeUpSensor: Boolean,
        sensorName: String?
    ) {
        _motionCaptureActive.value = active
        _motionWakeUpSensor.value = wakeUpSensor
        _motionSensorName.value = sensorName
        // Stopping capture clears the level and timestamp so the last reading does not outlive the
        // capture. Starting capture leaves them untouched until the next level arrives.
        if (!active) {
            _motionLevel.value = 0
            _lastMotionUpdatedAtMs.value = 0L
        }
    }

    fun updateMotionLevel(level: Int) {
        // Clamped to 0..100, so 130 stores 100 and -5 stores 0. The timestamp is refreshed on
        // every call, even when the level is unchanged.
        _motionLevel.value = level.coerceIn(0, 100)
        _lastMotionUpdatedAtMs.value = System.currentTimeMillis()
    }

    fun updateNoiseDb(
        db: Int,
        calibrated: Boolean = _noiseMeasurementCalibrated.value
    ) {
        // Clamped to 0..140, so 150 stores 140.
        _noiseDb.value = db.coerceIn(0, 140)
        _noiseMeasurementCalibrated.value = calibrated
    }

    fun updateStatus(
        statusText: String,
        confidence: Int,
        phonePlacementQuality: PhonePlacementQuality,
        powerMode: MonitorPowerMode,
        stage: SleepStage? = _stage.value
    ) {
        _statusText.value = statusText
        // Only confidence is clamped (0..100); the other fields are stored as given.
        _confidence.value = confidence.coerceIn(0, 100)
        _phonePlacementQuality.value = phonePlacementQuality
        _powerMode.value = powerMode
        _stage.value = stage
        _lastStatusUpdatedAtMs.value = System.currentTimeMillis()
    }

    fun reset() {
        _noiseDb.value = 0
        _noiseMeasurementCalibrated.value = false
        // This must match the initial status text so a reset looks the same as a fresh start.
        _statusText.value = "睡眠监测准备中"
        _confidence.value = 0
        _stage.value = null
        _lastStatusUpdatedAtMs.value = 0L
        _phonePlacementQuality.value = PhonePlacementQuality.UNKNOWN
        _powerMode.value = MonitorPowerMode.NORMAL
        _motionCaptureActive.value = false
        _motionWakeUpSensor.value = false
        _motionSensorName.value = null
        _motionLevel.value = 0
        _lastMotionUpdatedAtMs.value = 0L
    }
}
