/*
 * Collects PCM chunks into one growing array. toShortArray returns a copy of the filled part, and
 * clear only resets the length, so the capacity is reused.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

internal class PcmAccumulator(initialCapacity: Int) {
    /**
     * The capacity is at least 1024, so doubling never starts from zero.
     */
    private var data = ShortArray(initialCapacity.coerceAtLeast(1024))
    private var size = 0

    fun isNotEmpty(): Boolean = size > 0

    fun append(source: ShortArray, length: Int) {
        // Length is clamped to the source array; nothing is copied for zero or negative lengths.
        val safeLength = length.coerceAtLeast(0).coerceAtMost(source.size)
        if (safeLength == 0) return
        ensureCapacity(size + safeLength)
        System.arraycopy(source, 0, data, size, safeLength)
        size += safeLength
    }

    fun clear() {
        size = 0
    }

    fun toShortArray(): ShortArray {
        val result = ShortArray(size)
        System.arraycopy(data, 0, result, 0, size)
        return result
    }

    private fun ensureCapacity(target: Int) {
        if (target <= data.size) return
        var newCapacity = data.size
        // For example, a capacity of 1024 that must hold 2500 samples grows to 4096.
        while (newCapacity < target) newCapacity *= 2
        data = data.copyOf(newCapacity)
    }
}
