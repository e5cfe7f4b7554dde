package com.jalvirix.rumian.feature.breathing

/**
 * The list is empty until the first load; the selected pattern then falls back through
 * BreathingPatterns.fromId, so it is never null.
 */
data class BreathingSetupUiState(
    val patterns: List<BreathingPattern> = emptyList(),
    val selectedPatternId: String = BreathingPatterns.defaultPattern.code,
    val durationMinutes: Int = BreathingPatterns.defaultPattern.safeDefaultMinutes(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
) {
    val selectedPattern: BreathingPattern
        get() = BreathingPatterns.fromId(selectedPatternId, patterns)

    val durationRange: IntRange
        get() = selectedPattern.durationRange()
}
