/*
 * Holds a sleep-assistant default recommendation, with every field nullable and defaulting to
 * null, so an instance can be built from any subset of them.
 */
package com.jalvirix.rumian.core.network.dto

/**
 * It contains every field of the choice body, with mode nullable here. It adds recommendId,
 * bizScene, cover data, audioUrl, reasonText and three timing values in the seconds or minutes
 * their names state.
 */
data class SleepAssistantDefaultDto(
    val recommendId: Long? = null,
    val bizScene: String? = null,
    val mode: String? = null,
    val sceneCode: String? = null,
    val source: String? = null,
    val strategy: String? = null,
    val recommendTargetType: Int? = null,
    val recommendContentId: Long? = null,
    val contentType: Int? = null,
    val title: String? = null,
    val subtitle: String? = null,
    val cover: String? = null,
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val audioUrl: String? = null,
    val reasonText: String? = null,
    val expiresInSeconds: Int? = null,
    val manualKeepMinutes: Int? = null,
    val softKeepSeconds: Int? = null,
)
