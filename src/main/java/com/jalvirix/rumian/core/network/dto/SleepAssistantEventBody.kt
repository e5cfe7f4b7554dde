/*
 * Event record in which only mode and eventType are required; every other field defaults to null
 * when omitted.
 */
package com.jalvirix.rumian.core.network.dto

data class SleepAssistantEventBody(
    val mode: String,
    val sceneCode: String? = null,
    val source: String? = null,
    val strategy: String? = null,
    val recommendTargetType: Int? = null,
    val recommendContentId: Long? = null,
    val contentType: Int? = null,
    val eventType: String
)
