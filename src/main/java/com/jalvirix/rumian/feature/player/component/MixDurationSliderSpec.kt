/*
 * Maps mix durations in milliseconds to slider fractions in 0..1 and back, piecewise linearly
 * between anchors, with the top end standing for an unlimited duration held as Long.MAX_VALUE.
 * Both directions read anchorPositions up to index 4 and anchorDurations up to index 3, so the
 * lists need at least five and four entries; anchorLabels is not read here.
 */
package com.jalvirix.rumian.feature.player.component

internal data class MixDurationSliderSpec(
    val anchorPositions: List<Float>,
    val anchorDurations: List<Long>,
    val anchorLabels: List<String>,
) {
    fun durationToSliderValue(durationMs: Long): Float {
        // Any duration at or above half of Long.MAX_VALUE counts as unlimited and maps to the last
        // position, which is 1.0 in the default spec.
        if (durationMs >= Long.MAX_VALUE / 2L) return anchorPositions.last()
        val validMin = 60_000L
        val validMax = 7_200_000L
        // Clamping to 1 minute..2 hours means 10 seconds maps like 60 000 ms and 3 hours maps like
        // 120 minutes.
        val clamped = durationMs.coerceIn(validMin, validMax)

        return when {
            clamped <= anchorDurations[0] -> {
                // The Long difference divided by a Float gives a Float; takeIf avoids dividing by
                // zero when the first anchor equals 60 000 ms. With the defaults, 15 minutes gives
                // 840 000 / 1 740 000, about 0.48.
                val frac =
                    ((clamped - validMin) / ((anchorDurations[0] - validMin).toFloat().takeIf { it > 0 } ?: 1f))
                        .coerceIn(0f, 1f)
                lerp(0f, anchorPositions[0], frac)
            }

            clamped <= anchorDurations[1] -> {
                lerp(
                    anchorPositions[0],
                    anchorPositions[1],
                    (clamped - anchorDurations[0]).toFloat() / (anchorDurations[1] - anchorDurations[0]),
                )
            }

            clamped <= anchorDurations[2] -> {
                lerp(
                    anchorPositions[1],
                    anchorPositions[2],
                    (clamped - anchorDurations[1]).toFloat() / (anchorDurations[2] - anchorDurations[1]),
                )
            }

            // Because clamped never exceeds 7 200 000, the else branch is reached only if
            // anchorDurations[3] is smaller; in the default spec 120 minutes lands here with
            // fraction 1.
            clamped <= anchorDurations[3] -> {
                lerp(
                    anchorPositions[2],
                    anchorPositions[3],
                    (clamped - anchorDurations[2]).toFloat() / (anchorDurations[3] - anchorDurations[2]),
                )
            }

            else -> anchorPositions[4]
        }
    }

    fun sliderValueToDuration(value: Float): Long {
        val clamped = value.coerceIn(0f, 1f)
        // Values from 0.999 up mean unlimited, so the default last anchor at 1.0 returns
        // Long.MAX_VALUE.
        if (clamped >= 0.999f) return Long.MAX_VALUE
        if (clamped <= anchorPositions[0]) {
            // A first anchor at zero falls back to 0 instead of dividing; with the defaults, 0.25
            // gives a fraction of 0.5 between 60 000 ms and 30 minutes.
            val frac =
                (if (anchorPositions[0] != 0f) (clamped / anchorPositions[0]).coerceIn(0f, 1f) else 0f)
            return lerpLong(60_000L, anchorDurations[0], frac)
        }
        if (clamped <= anchorPositions[1]) return inverseLerp(
            anchorPositions[0],
            anchorPositions[1],
            clamped,
            anchorDurations[0],
            anchorDurations[1],
        )
        if (clamped <= anchorPositions[2]) return inverseLerp(
            anchorPositions[1],
            anchorPositions[2],
            clamped,
            anchorDurations[1],
            anchorDurations[2],
        )
        if (clamped <= anchorPositions[3]) return inverseLerp(
            anchorPositions[2],
            anchorPositions[3],
            clamped,
            anchorDurations[2],
            anchorDurations[3],
        )
        // Reached for values above anchorPositions[3] but below 0.999, so in the default spec 0.97
        // already means unlimited.
        return Long.MAX_VALUE
    }

    companion object {
        fun default(): MixDurationSliderSpec {
            // The defaults put 30 minutes at the slider midpoint and 120 minutes at 0.945, with
            // labels in minutes and ∞ for unlimited.
            return MixDurationSliderSpec(
                anchorPositions = listOf(0.50f, 0.77f, 0.88f, 0.945f, 1.0f),
                anchorDurations = listOf(30 * 60_000L, 60 * 60_000L, 90 * 60_000L, 120 * 60_000L, Long.MAX_VALUE),
                anchorLabels = listOf("30", "60", "90", "120", "∞"),
            )
        }
    }
}
