/*
 * Holds the immutable state for a sleep report screen with day, week and month tabs. PagerUiState
 * keeps the selected period, one shared anchor time and stored week and month states. Day state is
 * never stored: it is rebuilt on each read. UiState carries one period's aggregated figures, its
 * display metrics and its per-day points.
 */
package com.jalvirix.rumian.feature.sleep.report

object SleepPeriodReportContract {

    /**
     * The week and month defaults start in loading mode and take the same anchor as the pager,
     * because their default expressions read the anchorMillis parameter declared before them.
     */
    data class PagerUiState(
        val selectedPeriod: Period = Period.Day,
        val anchorMillis: Long = System.currentTimeMillis(),
        val week: UiState = UiState(period = Period.Week, isLoading = true, anchorMillis = anchorMillis),
        val month: UiState = UiState(period = Period.Month, isLoading = true, anchorMillis = anchorMillis)
    ) {
        /**
         * For Day, each call returns a new non-loading UiState with only the pager's anchor set,
         * so figures for Day are never kept here.
         */
        fun stateFor(period: Period): UiState = when (period) {
            Period.Day -> UiState(period = Period.Day, isLoading = false, anchorMillis = anchorMillis)
            Period.Week -> week
            Period.Month -> month
        }

        fun withPeriodState(period: Period, state: UiState): PagerUiState = when (period) {
            // Day has no stored slot, so the passed state is dropped and the same instance is
            // returned unchanged.
            Period.Day -> this
            Period.Week -> copy(week = state)
            Period.Month -> copy(month = state)
        }
    }

    enum class Period(val apiValue: String, val title: String) {
        Day("day", "日"),
        Week("week", "周"),
        Month("month", "月")
    }

    /**
     * With all defaults, a UiState describes an empty period: zero counts, "--:--" times, empty
     * lists and a null errorMessage.
     */
    data class UiState(
        val period: Period = Period.Day,
        val isLoading: Boolean = false,
        val anchorMillis: Long = System.currentTimeMillis(),
        val rangeText: String = "",
        val recordDays: Int = 0,
        val expectedDays: Int = 0,
        val coverageRate: Int = 0,
        val averageScore: Int = 0,
        val averageDurationMinutes: Int = 0,
        val totalDurationMinutes: Int = 0,
        val averageEfficiency: Int = 0,
        val averageFallAsleepMinutes: Int = 0,
        val averageBedTimeText: String = "--:--",
        val averageWakeTimeText: String = "--:--",
        val regularityScore: Int = 0,
        val regularityLevel: String = "暂无",
        val averageDeepMinutes: Int = 0,
        val averageLightMinutes: Int = 0,
        val averageAwakeMinutes: Int = 0,
        val averageNoiseDb: Int = 0,
        val maxNoiseDb: Int = 0,
        val totalPhoneUsageCount: Int = 0,
        val napCount: Int = 0,
        val napAttemptCount: Int = 0,
        val averageNapMinutes: Int = 0,
        val longNapCount: Int = 0,
        val insightText: String = "",
        val metrics: List<MetricUi> = emptyList(),
        val points: List<DayPointUi> = emptyList(),
        val errorMessage: String? = null
    )

    data class MetricUi(
        val title: String,
        val value: String,
        val unit: String = "",
        val hint: String = ""
    )

    /**
     * Apart from dateMillis, label and hasData, every field has a default, so a point built with
     * only those three carries a null reportId and zeros.
     */
    data class DayPointUi(
        val dateMillis: Long,
        val label: String,
        val hasData: Boolean,
        val reportId: Long? = null,
        val score: Int = 0,
        val durationMinutes: Int = 0,
        val sleepEfficiency: Int = 0,
        val fallAsleepMinutes: Int = 0,
        val deepMinutes: Int = 0,
        val lightMinutes: Int = 0,
        val awakeMinutes: Int = 0,
        val avgNoiseDb: Int = 0,
        val maxNoiseDb: Int = 0,
        val phoneUsageCount: Int = 0,
        val sleepStartMillis: Long = 0L,
        val sleepEndMillis: Long = 0L
    )
}
