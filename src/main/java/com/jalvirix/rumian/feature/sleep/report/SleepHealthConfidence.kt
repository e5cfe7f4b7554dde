/*
 * Three confidence levels that a SleepHealthAnalysisResult can carry.
 */
package com.jalvirix.rumian.feature.sleep.report

enum class SleepHealthConfidence {
    High,
    Medium,
    Low,
}
