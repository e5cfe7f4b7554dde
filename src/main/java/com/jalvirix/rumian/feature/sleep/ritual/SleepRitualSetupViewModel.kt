/*
 * Backs the sleep ritual setup screen by mapping the repository's selected items, together with
 * the full catalog, into a UI state. Taps either toggle an item's selection or change a selected
 * item's duration. Every change is written through the repository, and the new state then arrives
 * through the same flow. A tap that breaks a rule emits a one-off message instead of saving.
 */
package com.jalvirix.rumian.feature.sleep.ritual

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SleepRitualSetupViewModel @Inject constructor(
    private val repository: SleepRitualRepository,
) : ViewModel() {

    /**
     * The initial value sets only selectedItems, taken from currentSelectedItems(), so allItems
     * keeps its default until the flow first emits; upstream collection stops 5 seconds after the
     * last collector leaves.
     */
    val uiState: StateFlow<SleepRitualSetupUiState> = repository.selectedItems
        .map { selectedItems ->
            SleepRitualSetupUiState(
                allItems = SleepRitualCatalog.getAllItems(),
                selectedItems = selectedItems,
            )
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = SleepRitualSetupUiState(
                selectedItems = repository.currentSelectedItems(),
            ),
        )

    /**
     * One buffered slot lets a single message be emitted without suspending; with replay at zero,
     * messages sent while nothing collects are not kept.
     */
    private val _message = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val message: SharedFlow<String> = _message.asSharedFlow()

    fun onItemClick(item: SleepRitualItem) {
        viewModelScope.launch {
            // Example: with [A, B] saved, tapping A saves [B], tapping C saves [A, B, C], and with
            // three saved a fourth new code is rejected.
            val currentCodes = repository.currentSelectedCodes().toMutableList()
            if (currentCodes.contains(item.code)) {
                // Removing the only selected code is refused, so at least one stays selected.
                if (currentCodes.size <= 1) {
                    _message.emit("至少保留 1 个睡前仪式")
                    return@launch
                }
                currentCodes.remove(item.code)
                repository.saveSelectedCodes(currentCodes)
                return@launch
            }

            if (currentCodes.size >= 3) {
                _message.emit("最多选择 3 个睡前仪式")
                return@launch
            }

            currentCodes.add(item.code)
            repository.saveSelectedCodes(currentCodes)
        }
    }

    fun onDurationMinutesChange(item: SleepRitualItem, durationMinutes: Int) {
        viewModelScope.launch {
            // Durations are saved only for selected items; otherwise a message is emitted and
            // nothing is written.
            if (item.code !in repository.currentSelectedCodes()) {
                _message.emit("请先选择该睡前仪式")
                return@launch
            }
            repository.saveDurationMinutes(item.code, durationMinutes)
        }
    }
}
