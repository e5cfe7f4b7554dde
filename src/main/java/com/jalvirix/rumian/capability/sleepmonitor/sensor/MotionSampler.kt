/*
 * Contract for a motion source that reports integer levels through a callback between start and
 * stop.
 */
package com.jalvirix.rumian.capability.sleepmonitor.sensor

interface MotionSampler {
    fun start(onLevelChanged: (Int) -> Unit): MotionSamplerStartResult
    fun stop()
}
