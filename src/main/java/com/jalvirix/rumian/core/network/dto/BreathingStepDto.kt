package com.jalvirix.rumian.core.network.dto

/**
 * 呼吸阶段 API 响应 DTO
 */
data class BreathingStepDto(
    val type: String? = null,
    val label: String? = null,
    val seconds: Int? = null
)
