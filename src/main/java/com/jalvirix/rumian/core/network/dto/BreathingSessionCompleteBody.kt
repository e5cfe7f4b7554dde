package com.jalvirix.rumian.core.network.dto

/**
 * 呼吸练习完成记录请求体
 */
data class BreathingSessionCompleteBody(
    val patternCode: String,
    val durationSeconds: Int,
    val completed: Boolean,
    val quitAtSeconds: Int? = null
)
