package com.jalvirix.rumian.feature.sleep.report

/**
 * Two minutes; the next two constants are 30 and 90 seconds.
 */
private const val MAX_VISUAL_INFERRED_SLEEP_GAP_MS = 120_000L

private const val MIN_DISPLAY_GAP_MS = 30_000L

private const val SAMPLE_CARRY_FORWARD_MS = 90_000L

/**
 * Group 1 holds one to three digits before '%'.
 */
private val INFERENCE_CONFIDENCE_REGEX = Regex("\u7f6e\u4fe1\u5ea6\\s*(\\d{1,3})%")

private val MOTION_FRESH_NOTE_REGEX = Regex("motionFresh=(true|false)", RegexOption.IGNORE_CASE)

private val NOISE_FRESH_NOTE_REGEX = Regex("noiseFresh=(true|false)", RegexOption.IGNORE_CASE)

private val NOISE_CALIBRATED_NOTE_REGEX = Regex("noiseCalibrated=(true|false)", RegexOption.IGNORE_CASE)
