/*
 * Outcome of starting motion sampling; active holds only when the sensor exists and its listener
 * registered.
 */
package com.jalvirix.rumian.capability.sleepmonitor.sensor

data class MotionSamplerStartResult(
    val sensorAvailable: Boolean,
    val registered: Boolean,
    val wakeUpSensor: Boolean,
    val sensorName: String? = null
) {
    val active: Boolean
        get() = sensorAvailable && registered
}
