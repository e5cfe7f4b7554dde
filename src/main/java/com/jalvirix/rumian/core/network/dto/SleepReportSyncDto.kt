/*
 * id is nullable but still required; the other three fields default to null.
 */
package com.jalvirix.rumian.core.network.dto

data class SleepReportSyncDto(
    val id: Long?,
    val clientReportId: Long? = null,
    val reportLevel: String? = null,
    val qualityGrade: String? = null
)
