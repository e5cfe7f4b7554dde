/*
 * Holds one mix track as SleepMixTrackSnapshotCodec decodes it.
 */
package com.jalvirix.rumian.capability.playback.session

data class SleepMixTrackSnapshot(
  val soundId: Long,
  val volumePercent: Int,
  val speed: Float,
  val isPlaying: Boolean,
)
