/*
 * Carries a sleep-assistant choice as a request body in which only mode is required.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * Every field except mode defaults to null, so callers pass only what applies.
 */
data class SleepAssistantChoiceBody(
    val mode: String,
    val sceneCode: String? = null,
    val source: String? = null,
    val strategy: String? = null,
    val recommendTargetType: Int? = null,
    val recommendContentId: Long? = null,
    val contentType: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
)
