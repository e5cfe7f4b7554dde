/*
 * Compose entry point for one report. It asks the ViewModel to load the report whenever reportId
 * changes and is positive, and always renders the screen with the back callback.
 */
package com.jalvirix.rumian.feature.sleep.report

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
internal fun SleepReportRoute(
    reportId: Long,
    onBack: () -> Unit,
    viewModel: SleepReportViewModel = hiltViewModel(),
) {
    LaunchedEffect(reportId) {
        if (reportId > 0L) viewModel.load(reportId)
    }
    SleepReportScreen(viewModel, onBack)
}
