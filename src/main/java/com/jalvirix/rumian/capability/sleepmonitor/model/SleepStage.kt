/*
 * Names the three sleep stages an inference can report, from awake to deep.
 */
package com.jalvirix.rumian.capability.sleepmonitor.model

enum class SleepStage { AWAKE, LIGHT, DEEP }
