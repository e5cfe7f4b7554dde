/*
 * Coarse noise classes, ordered from quiet to noisy.
 */
package com.jalvirix.rumian.capability.sleepmonitor.model

enum class NoiseLevel {
    QUIET,
    NORMAL,
    NOISY,
}
