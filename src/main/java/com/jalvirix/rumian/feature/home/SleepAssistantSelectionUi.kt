package com.jalvirix.rumian.feature.home

/**
 * selectedAtMillis is stamped when the object is built, and copy() keeps the earlier value unless
 * one is passed. The keep units differ: 30 minutes manual versus 6 * 60 * 60 = 21600 seconds soft.
 */
data class SleepAssistantSelectionUi(
    val recommendId: Long? = null,
    val bizScene: String? = null,
    val recommendTargetType: Int? = null,
    val recommendContentId: Long? = null,
    val contentType: Int? = null,
    val assistantKind: SleepAssistantContentKind? = null,
    val title: String = "睡眠助手",
    val subtitle: String = "选择白噪音 / 故事 / 冥想",
    val cover: String? = null,
    val coverResourceType: String? = null,
    val coverResourceId: Long? = null,
    val coverVersion: Int? = null,
    val audioUrl: String? = null,
    val source: String? = null,
    val sceneCode: String? = null,
    val strategy: String? = null,
    val selectedAtMillis: Long = System.currentTimeMillis(),
    val expireAtMillis: Long? = null,
    val manualKeepMinutes: Int = 30,
    val softKeepSeconds: Int = 6 * 60 * 60,
)
