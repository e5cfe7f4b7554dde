/*
 * Screen state for the report list; the defaults describe an empty list that is still loading.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.core.database.entity.SleepReportEntity

data class SleepReportListUiState(
    val reports: List<SleepReportEntity> = emptyList(),
    val isLoading: Boolean = true,
)
