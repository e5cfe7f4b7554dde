package com.jalvirix.rumian.core.network.dto

/**
 * 呼吸方式 API 响应 DTO
 */
data class BreathingPatternDto(
    val id: Long? = null,
    val code: String? = null,
    val title: String? = null,
    val tagline: String? = null,
    val description: String? = null,
    val image: String? = null,
    val difficulty: Int? = null,
    val tags: List<ContentTagDto>? = null,
    val deviceRequirement: String? = null,
    val suitableEnvironment: String? = null,
    val introduction: String? = null,
    val usageNotes: List<String>? = null,
    val version: Int? = null,
    val defaultDurationSeconds: Int? = null,
    val minDurationSeconds: Int? = null,
    val maxDurationSeconds: Int? = null,
    val isDefault: Int? = null,
    val sort: Int? = null,
    val steps: List<BreathingStepDto>? = null
)
