/*
 * Pairs a ritual step code with the minutes chosen for it.
 */
package com.jalvirix.rumian.feature.sleep.ritual

data class SleepRitualSelection(
    val code: String,
    val durationMinutes: Int,
)
