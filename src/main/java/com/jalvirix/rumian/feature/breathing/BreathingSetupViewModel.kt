/*
 * Holds the breathing setup screen's state: the pattern list, the selected pattern and a session
 * length in minutes, with guide settings passed straight through from the store. Construction
 * starts a cached load. load records a requested id, applies it at once when the current list
 * already holds it, then forces a reload. refresh settles the selection and the duration against
 * the new list, and setDurationMinutes clamps user input.
 */
package com.jalvirix.rumian.feature.breathing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.data.repository.breathing.BreathingPatternRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class BreathingSetupViewModel @Inject constructor(
    private val repository: BreathingPatternRepository,
    guideSettingsStore: BreathingGuideSettingsStore
) : ViewModel() {

    /**
     * Set only by load and read by every refresh, so a requested pattern keeps winning over the
     * previous selection on later reloads too.
     */
    private var requestedPatternId: String? = null
    private val _uiState = MutableStateFlow(BreathingSetupUiState())
    val uiState: StateFlow<BreathingSetupUiState> = _uiState.asStateFlow()
    val guideSettings: StateFlow<BreathingGuideSettings> = guideSettingsStore.settings

    init {
        refresh(forceRefresh = false)
    }

    fun refresh(forceRefresh: Boolean = true) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            // A failing repository call doesn't end the coroutine: the list falls back below and
            // the exception message becomes errorMessage.
            val result = runCatching {
                repository.getPatterns(forceRefresh).stableBreathingOrder()
            }
            _uiState.update { state ->
                // Fall back to the current list, then to the built-in patterns, when loading yields nothing
                val patterns = result.getOrNull()
                    ?.takeIf { it.isNotEmpty() }
                    ?: state.patterns.ifEmpty { BreathingPatterns.all.stableBreathingOrder() }
                // The list is never empty here, because stableBreathingOrder substitutes the
                // default pattern for an empty list. Selection order is the requested id, then the
                // previous selection, then the first default, then the first pattern.
                val explicitPattern = patterns.firstOrNull { it.matchesId(requestedPatternId) }
                val selected = explicitPattern
                    ?: patterns.firstOrNull { it.matchesId(state.selectedPatternId) }
                    ?: patterns.firstOrNull { it.isDefault }
                    ?: patterns.first()
                // A newly requested pattern starts at its default duration; otherwise keep the chosen one in range
                val minutes = if (explicitPattern != null && state.selectedPatternId != selected.code) {
                    // When load already applied the pattern, selectedPatternId equals its code, so
                    // this branch is skipped and the clamped minutes from that step are kept.
                    selected.safeDefaultMinutes()
                } else {
                    state.durationMinutes.coerceIn(selected.durationRange())
                }
                state.copy(
                    patterns = patterns,
                    selectedPatternId = selected.code,
                    durationMinutes = minutes,
                    isLoading = false,
                    errorMessage = result.exceptionOrNull()?.message
                )
            }
        }
    }

    fun load(patternId: String?) {
        // A blank or whitespace-only id becomes null and clears any earlier request.
        val requested = patternId?.trim()?.takeIf { it.isNotBlank() }
        requestedPatternId = requested
        if (requested != null) {
            _uiState.update { state ->
                val requestedPattern = state.patterns.firstOrNull { it.matchesId(requested) } ?: return@update state
                state.copy(
                    selectedPatternId = requestedPattern.code,
                    durationMinutes = requestedPattern.safeDefaultMinutes(),
                    errorMessage = null
                )
            }
        }
        refresh(forceRefresh = true)
    }

    fun setDurationMinutes(minutes: Int) {
        // Out-of-range input is clamped to the range held by the current state, not rejected.
        _uiState.update { it.copy(durationMinutes = minutes.coerceIn(it.durationRange)) }
    }
}
