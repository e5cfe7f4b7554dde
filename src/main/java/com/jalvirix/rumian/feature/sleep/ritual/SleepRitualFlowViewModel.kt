/*
 * Chooses what to show for one step of the user's selected ritual list. It reads the repository's
 * current snapshot on each call and returns the action for that step's type. Breathing steps also
 * carry the index of the step after them.
 */
package com.jalvirix.rumian.feature.sleep.ritual

import androidx.lifecycle.ViewModel
import javax.inject.Inject

class SleepRitualFlowViewModel @Inject constructor(
    private val repository: SleepRitualRepository
) : ViewModel() {
    fun buildAction(stepIndex: Int): SleepRitualNextAction {
        val selectedItems = repository.currentSelectedItems()
        // Negative indices are treated as step 0. Any index at or past the list size makes
        // getOrNull return null, which ends the flow.
        val safeIndex = stepIndex.coerceAtLeast(0)
        val item = selectedItems.getOrNull(safeIndex) ?: return SleepRitualNextAction.Finish

        return when (item.type) {
            SleepRitualType.TIMER -> SleepRitualNextAction.OpenTimer(safeIndex)
            SleepRitualType.BREATHING -> {
                val next = safeIndex + 1
                SleepRitualNextAction.OpenBreathing(
                    patternId = item.breathingPatternCode.orEmpty().ifBlank { "478" },
                    durationMinutes = item.durationMinutes,
                    stepIndex = safeIndex,
                    nextStepIndex = if (next >= selectedItems.size) -1 else next
                )
            }
        }
    }
}
