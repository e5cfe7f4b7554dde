/*
 * Holds the ritual items shown on the home screen, empty by default.
 */
package com.jalvirix.rumian.feature.sleep.ritual

data class SleepRitualHomeUiState(
    val selectedItems: List<SleepRitualItem> = emptyList()
)
