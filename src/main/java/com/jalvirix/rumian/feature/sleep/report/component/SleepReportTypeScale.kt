/*
 * Holds the shared sp sizes for the sleep report; the sound card uses Label, BodySmall and Body as
 * font sizes and Emphasis as a line height.
 */
package com.jalvirix.rumian.feature.sleep.report.component

import androidx.compose.ui.unit.sp

object SleepReportTypeScale {
    val Micro = 10.sp
    val Caption = 11.sp
    val Label = 12.sp
    val BodySmall = 13.sp
    val Body = 14.sp
    val BodyLarge = 15.sp
    val Title = 16.sp
    val Emphasis = 18.sp
    val Icon = 20.sp
    val MetricCompact = 22.sp
    val Large = 24.sp
    val Metric = 26.sp
    val MetricLarge = 28.sp
    val Score = 48.sp
    val LineSmall = 17.sp
    val LineBody = 19.sp
    val LineTitle = 21.sp
}
