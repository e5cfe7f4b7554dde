package com.jalvirix.rumian.capability.sleepmonitor.audio

/**
 * Keeps the newest maxCount samples; a shorter array is returned itself, not copied.
 */
private fun ShortArray.takeLastShorts(
    maxCount: Int,
): ShortArray {
    if (size <= maxCount) return this
    val tail = ShortArray(maxCount)
    System.arraycopy(this, size - maxCount, tail, 0, maxCount)
    return tail
}
