/*
 * Exposes a read-only state flow for the report list. On construction it starts one collection of
 * the repository's report stream in viewModelScope, and each emission replaces the whole state
 * with the reports re-sorted and loading set to false. The collection runs until the ViewModel is
 * cleared, because viewModelScope is cancelled then.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.core.database.entity.SleepReportEntity
import com.jalvirix.rumian.data.repository.report.SleepReportRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SleepReportListViewModel @Inject constructor(
    private val sleepReportRepository: SleepReportRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(SleepReportListUiState())
    val uiState: StateFlow<SleepReportListUiState> = _uiState.asStateFlow()

    init {
        observeReports()
    }

    private fun observeReports() {
        viewModelScope.launch {
            // Newest wake time comes first; reports with the same wokeUpAtMillis fall back to the
            // newest createdAtMillis.
            sleepReportRepository.observeAllReports().collect { reports ->
                _uiState.value = SleepReportListUiState(
                    reports = reports.sortedWith(
                        compareByDescending<SleepReportEntity> { it.wokeUpAtMillis }
                            .thenByDescending { it.createdAtMillis },
                    ),
                    isLoading = false,
                )
            }
        }
    }
}
