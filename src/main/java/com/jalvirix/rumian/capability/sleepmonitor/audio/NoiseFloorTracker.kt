/*
 * Tracks a smoothed level and a slowly moving noise floor from per-frame dB readings. Each update
 * smooths the raw level. Quiet frames are stored in a 180-entry ring, and a low quantile of that
 * ring, found by quickselect on a scratch copy, is the target the floor eases toward. The floor
 * moves down faster than it moves up.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

import kotlin.math.min

/**
 * Maintains a low quantile of recent quiet levels. Upward movement of the floor is capped,
 * and the floor only changes when the caller marks the frame as quiet and outside an event.
 */
internal class NoiseFloorTracker(initialDb: Double) {
    var smoothedDb: Double = initialDb
        private set
    var floorDb: Double = initialDb
        private set

    private val recentQuiet = DoubleArray(MAX_HISTORY)
    private val percentileScratch = DoubleArray(MAX_HISTORY)
    private var recentQuietSize = 0
    private var recentQuietWriteIndex = 0
    private var quietUpdatesSincePercentile = 0
    private var cachedPercentileFloor = initialDb

    fun update(rawDb: Double, isInsideEvent: Boolean, allowFloorRise: Boolean): Double {
        // Smoothing runs on every call, events included, with a 22% weight on the new reading.
        smoothedDb = DB_EMA_ALPHA * rawDb + (1.0 - DB_EMA_ALPHA) * smoothedDb
        // The floor neither rises nor falls unless the frame is outside an event and
        // allowFloorRise is true.
        if (!isInsideEvent && allowFloorRise) {
            appendQuiet(smoothedDb)
            quietUpdatesSincePercentile += 1
            // The quantile is recomputed every sixth quiet update, or on each one while eight or
            // fewer entries exist, so an early floor settles quickly.
            if (quietUpdatesSincePercentile >= PERCENTILE_RECALC_INTERVAL || recentQuietSize <= 8) {
                cachedPercentileFloor = percentile(0.22) ?: smoothedDb
                quietUpdatesSincePercentile = 0
            }
            // For example, with floor 30 and quantile 40, the target is capped at 32.8 and the
            // floor moves to 30·0.965 + 32.8·0.035 ≈ 30.10.
            val target = min(cachedPercentileFloor, floorDb + FLOOR_RISE_CAP_DB)
            val floorAlpha = if (target < floorDb) FLOOR_DOWN_ALPHA else FLOOR_UP_ALPHA
            floorDb = floorDb * (1.0 - floorAlpha) + target * floorAlpha
        }
        return floorDb
    }

    private fun appendQuiet(value: Double) {
        recentQuiet[recentQuietWriteIndex] = value
        // Once the ring is full, the oldest entry is overwritten; storage order doesn't matter for
        // the quantile.
        recentQuietWriteIndex = (recentQuietWriteIndex + 1) % MAX_HISTORY
        if (recentQuietSize < MAX_HISTORY) recentQuietSize += 1
    }

    private fun percentile(percentile: Double): Double? {
        if (recentQuietSize == 0) return null
        //noinspection AndroidLintUseKtx
        System.arraycopy(recentQuiet, 0, percentileScratch, 0, recentQuietSize)
        // Picks a lower-index quantile without interpolation; with 180 entries, 179·0.22 truncates
        // to index 39.
        val target = ((recentQuietSize - 1) * percentile).toInt()
            .coerceIn(0, recentQuietSize - 1)
        // Selection reorders values, so it works on the scratch copy and leaves the ring intact.
        return selectKth(percentileScratch, recentQuietSize, target)
    }

    private fun selectKth(values: DoubleArray, size: Int, target: Int): Double {
        var left = 0
        var right = size - 1
        while (left < right) {
            // Quickselect with the middle element as pivot, swapped to the end; after
            // partitioning, only values below the pivot lie left of storeIndex.
            val pivotIndex = (left + right) ushr 1
            val pivot = values[pivotIndex]
            values[pivotIndex] = values[right]
            values[right] = pivot
            var storeIndex = left
            for (i in left until right) {
                if (values[i] < pivot) {
                    val tmp = values[storeIndex]
                    values[storeIndex] = values[i]
                    values[i] = tmp
                    storeIndex += 1
                }
            }
            values[right] = values[storeIndex]
            values[storeIndex] = pivot
            if (target == storeIndex) return pivot
            if (target < storeIndex) right = storeIndex - 1 else left = storeIndex + 1
        }
        return values[left]
    }

    companion object {
        private const val MAX_HISTORY = 180
        private const val PERCENTILE_RECALC_INTERVAL = 6
        private const val DB_EMA_ALPHA = 0.22
        private const val FLOOR_DOWN_ALPHA = 0.080
        private const val FLOOR_UP_ALPHA = 0.035
        private const val FLOOR_RISE_CAP_DB = 2.8
    }
}
