/*
 * Holds the built-in pattern catalogue and resolves a requested code to a pattern, falling back
 * when the code is not found.
 */
package com.jalvirix.rumian.feature.breathing

object BreathingPatterns {
    val fourSevenEight = BreathingPattern(
        code = "478",
        title = "4-7-8 促眠呼吸",
        tagline = "慢下来 · 放松入睡",
        description = "吸气 4 秒、屏息 7 秒、吐气 8 秒。",
        difficulty = 2,
        defaultDurationSeconds = 180,
        minDurationSeconds = 60,
        maxDurationSeconds = 600,
        isDefault = true,
        sort = 10,
        steps = listOf(
            BreathingStep(type = BreathingStepType.INHALE, label = "鼻子吸气\n腹部鼓起", seconds = 4),
            BreathingStep(type = BreathingStepType.HOLD, label = "屏气", seconds = 7),
            BreathingStep(type = BreathingStepType.MOUTH_EXHALE, label = "嘴巴吐气\n发出呼声", seconds = 8),
        ),
    )

    /**
     * This is the only entry, so fromId with its default source always returns fourSevenEight.
     */
    val all: List<BreathingPattern> = listOf(fourSevenEight)

    val defaultPattern: BreathingPattern = fourSevenEight

    /**
     * Matches the trimmed code, else the first default entry, else the first entry of source, else
     * fourSevenEight, so an empty source still returns a pattern.
     */
    fun fromId(
        id: String?,
        source: List<BreathingPattern> = all,
    ): BreathingPattern {
        val normalizedId = id?.trim().orEmpty()
        return source.firstOrNull { it.code == normalizedId }
            ?: source.firstOrNull { it.isDefault }
            ?: source.firstOrNull()
            ?: defaultPattern
    }
}
