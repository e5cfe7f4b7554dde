package com.jalvirix.rumian.capability.sleepmonitor.audio

/**
 * Fixed-size ring of the newest PCM samples; once full, each append overwrites the oldest ones.
 */
internal class AudioRingBuffer(capacitySamples: Int) {
    private val data = ShortArray(capacitySamples.coerceAtLeast(1))
    private var writeIndex = 0
    private var size = 0

    fun append(source: ShortArray, length: Int) {
        // Copies from index 0. The length is clamped to [0, source.size]; of a frame longer than
        // the ring only its newest samples are kept.
        val safeLength = length.coerceAtLeast(0).coerceAtMost(source.size)
        val start = safeLength - minOf(safeLength, data.size)
        for (i in start until safeLength) {
            data[writeIndex] = source[i]
            writeIndex = (writeIndex + 1) % data.size
        }
        size = minOf(size + (safeLength - start), data.size)
    }

    /**
     * Returns a copy of the newest maxCount samples (fewer when the ring holds fewer), oldest first.
     */
    fun snapshotLast(maxCount: Int): ShortArray {
        val count = maxCount.coerceIn(0, size)
        val result = ShortArray(count)
        val begin = (writeIndex - count + data.size) % data.size
        for (i in 0 until count) {
            result[i] = data[(begin + i) % data.size]
        }
        return result
    }

    fun clear() {
        writeIndex = 0
        size = 0
    }
}
