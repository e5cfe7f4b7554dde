/*
 * Backs the ritual home screen. It exposes the repository's selected items as UI state and builds
 * the action that starts a ritual run. The start action uses the same rules as the step flow:
 * timer or breathing, with the same pattern fallback and the same -1 marker for the last step.
 */
package com.jalvirix.rumian.feature.sleep.ritual

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class SleepRitualHomeViewModel @Inject constructor(
    private val repository: SleepRitualRepository
) : ViewModel() {
    /**
     * Seeded with the repository's current snapshot so collectors get a value right away. The
     * upstream collection stays alive for 5 seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<SleepRitualHomeUiState> = repository.selectedItems
        .map { items -> SleepRitualHomeUiState(items) }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            SleepRitualHomeUiState(repository.currentSelectedItems())
        )

    fun buildStartAction(): SleepRitualStartAction {
        val selectedItems = repository.currentSelectedItems()
        val firstItem = selectedItems.firstOrNull() ?: return SleepRitualStartAction.None
        // A new run is begun only when there is at least one item. An empty list returns None
        // without touching the repository.
        repository.beginNewRun()
        return firstItem.toStartAction(stepIndex = 0, totalCount = selectedItems.size)
    }

    private fun SleepRitualItem.toStartAction(stepIndex: Int, totalCount: Int): SleepRitualStartAction {
        return when (type) {
            SleepRitualType.TIMER -> SleepRitualStartAction.OpenTimer(stepIndex = stepIndex)
            SleepRitualType.BREATHING -> {
                val nextIndex = stepIndex + 1
                SleepRitualStartAction.OpenBreathing(
                    patternId = breathingPatternCode.orEmpty().ifBlank { "478" },
                    durationMinutes = durationMinutes,
                    stepIndex = stepIndex,
                    nextStepIndex = if (nextIndex >= totalCount) -1 else nextIndex
                )
            }
        }
    }
}
