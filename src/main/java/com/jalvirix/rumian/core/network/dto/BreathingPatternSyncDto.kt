package com.jalvirix.rumian.core.network.dto

/**
 * 呼吸方式同步响应 DTO
 */
data class BreathingPatternSyncDto(
    val version: Long? = null,
    val changed: Boolean? = null,
    val patterns: List<BreathingPatternDto>? = null
)
