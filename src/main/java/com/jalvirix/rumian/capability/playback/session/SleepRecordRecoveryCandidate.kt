/*
 * Holds one sleep session's id, start and last-active times, mode and title.
 */
package com.jalvirix.rumian.capability.playback.session

data class SleepRecordRecoveryCandidate(
  val sessionId: Long,
  val startTimeMillis: Long,
  val lastActiveTimeMillis: Long,
  val mode: String,
  val contentTitle: String?,
)
