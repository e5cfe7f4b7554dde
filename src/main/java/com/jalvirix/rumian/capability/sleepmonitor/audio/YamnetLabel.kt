/*
 * One classifier label entry: its index, mid, displayName and zhLabel.
 */
package com.jalvirix.rumian.capability.sleepmonitor.audio

data class YamnetLabel(
    val index: Int,
    val mid: String,
    val displayName: String,
    val zhLabel: String,
)
