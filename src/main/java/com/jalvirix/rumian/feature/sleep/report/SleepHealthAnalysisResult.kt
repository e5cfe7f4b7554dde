/*
 * Carries one sleep health analysis for display: title, summary, main advice, item list,
 * confidence level and disclaimer, with subTitle defaulting to empty.
 */
package com.jalvirix.rumian.feature.sleep.report

import com.jalvirix.rumian.feature.sleep.report.SleepReportContract.SleepHealthAdviceUi
import com.jalvirix.rumian.feature.sleep.report.SleepReportContract.SleepHealthItemUi

data class SleepHealthAnalysisResult(
    val title: String,
    val summary: String,
    val mainAdvice: SleepHealthAdviceUi,
    val items: List<SleepHealthItemUi>,
    val confidence: SleepHealthConfidence,
    val disclaimer: String,
    val subTitle: String = "",
)
