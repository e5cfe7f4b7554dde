/*
 * Report tiers; SleepReportPolicy.decide picks one from record length, sleep time and signal
 * quality.
 */
package com.jalvirix.rumian.data.repository.report

enum class SleepReportLevel { SESSION, BASIC, FULL }
