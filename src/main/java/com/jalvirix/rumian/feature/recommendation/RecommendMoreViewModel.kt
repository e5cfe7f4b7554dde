package com.jalvirix.rumian.feature.recommendation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.core.network.UserSessionManager
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RecommendMoreViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val userSessionManager: UserSessionManager
) : ViewModel() {

    /**
     * Missing navigation arguments become empty strings, so the state never holds null section
     * fields.
     */
    private val bizScene = savedStateHandle.get<String>("bizScene").orEmpty()
    private val sectionCode = savedStateHandle.get<String>("sectionCode").orEmpty()
    private val sectionTitle = savedStateHandle.get<String>("sectionTitle").orEmpty()
    private val sectionSubTitle = savedStateHandle.get<String>("sectionSubTitle").orEmpty()

    /**
     * hasVipAccess is not set here, so it keeps the state class's default until the session flow
     * first emits.
     */
    private val _uiState = MutableStateFlow(
        RecommendMoreUiState(
            isLoading = false,
            isLoadingMore = false,
            bizScene = bizScene,
            sectionCode = sectionCode,
            sectionTitle = sectionTitle,
            sectionSubTitle = sectionSubTitle,
            items = emptyList(),
            errorMessage = null,
            hasMore = false
        )
    )
    val uiState: StateFlow<RecommendMoreUiState> = _uiState.asStateFlow()

    init {
        observeUserVipAccess()
    }

    private fun observeUserVipAccess() {
        viewModelScope.launch {
            // Only changes to the VIP flag reach the state; other session updates map to the same
            // value and are dropped.
            userSessionManager.sessionFlow
                .map { it.isVip }
                .distinctUntilChanged()
                .collect { hasVipAccess ->
                    _uiState.update { state ->
                        state.copy(hasVipAccess = hasVipAccess)
                    }
                }
        }
    }

    /**
     * Clears items and error back to their initial values; section fields and hasVipAccess carry
     * over through copy.
     */
    fun retry() {
        _uiState.update { state ->
            state.copy(
                isLoading = false,
                isLoadingMore = false,
                items = emptyList(),
                errorMessage = null,
                hasMore = false
            )
        }
    }
}
