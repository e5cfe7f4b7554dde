/*
 * Navigation entry for the report list: gets the view model through Hilt and forwards it, with
 * both callbacks, to SleepReportListScreen.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun SleepReportListRoute(
    onBack: () -> Unit,
    onItemClick: (Long) -> Unit,
    model: SleepReportListViewModel = hiltViewModel()
) {
    SleepReportListScreen(
        viewModel = model,
        onBack = onBack,
        onItemClick = onItemClick,
    )
}
