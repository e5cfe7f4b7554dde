/*
 * Holds a chosen sleep-assistant item with its timing fields and derives a display label from it.
 * withManualCache marks a selection as manual, sets selectedAtMillis to now and sets
 * expireAtMillis to now plus the soft window. isManualHardKept then holds a manual pick for
 * manualKeepMinutes. isSoftKept holds any pick until expireAtMillis, or for softKeepSeconds when
 * no positive expiry is set, unless the scene code has changed. Both checks reject a non-positive
 * selectedAtMillis.
 */
package com.jalvirix.rumian.feature.home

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

/**
 * A non-null assistantKind takes priority; for Audio, contentType 1 and 2 give the meditation and
 * story labels, and any other value gives the sound label.
 */
internal fun SleepAssistantSelectionUi.sleepAidTypeLabel(): String {
    assistantKind?.let { kind ->
        return when (kind) {
            SleepAssistantContentKind.Audio -> when (contentType) {
                1 -> "冥想"
                2 -> "故事"
                else -> "声音"
            }
            SleepAssistantContentKind.Meditation -> "冥想"
            SleepAssistantContentKind.Story -> "故事"
            SleepAssistantContentKind.WhiteNoise,
            SleepAssistantContentKind.Mix,
            -> "声音"
        }
    }

    // No content kind: fall back to the recommendation target type.
    return when (recommendTargetType) {
        1, 5, 6 -> "声音"
        2 -> "冥想"
        3 -> "故事"
        // Target type 4 reuses the same contentType split as Audio.
        4 -> when (contentType) {
            1 -> "冥想"
            2 -> "故事"
            else -> "声音"
        }
        else -> "助眠内容"
    }
}

// Returns the selection unchanged.
internal fun SleepAssistantSelectionUi.withoutUnsupportedMixCover(): SleepAssistantSelectionUi {
    return this
}

internal fun SleepAssistantSelectionUi.withManualCache(sceneCodeFallback: String? = null): SleepAssistantSelectionUi {
    val now = System.currentTimeMillis()
    // Existing sceneCode and strategy win over the fallbacks; for example, softKeepSeconds 30 is
    // raised to 60, so expireAtMillis becomes now plus 60,000.
    return copy(
        source = "manual",
        sceneCode = sceneCode ?: sceneCodeFallback,
        strategy = strategy ?: "USER_MANUAL",
        selectedAtMillis = now,
        expireAtMillis = now + softKeepSeconds.coerceAtLeast(60) * 1000L,
        manualKeepMinutes = manualKeepMinutes.coerceAtLeast(1),
        softKeepSeconds = softKeepSeconds.coerceAtLeast(60),
    )
}

internal fun SleepAssistantSelectionUi.isManualHardKept(nowMillis: Long = System.currentTimeMillis()): Boolean {
    if (!source.equals("manual", ignoreCase = true)) return false
    if (selectedAtMillis <= 0L) return false
    // The default of 30 minutes gives a window of 1,800,000 ms, and a pick exactly at the limit is
    // still kept.
    return nowMillis - selectedAtMillis <= manualKeepMinutes.coerceAtLeast(1) * 60_000L
}

internal fun SleepAssistantSelectionUi.isSoftKept(currentSceneCode: String?, nowMillis: Long = System.currentTimeMillis()): Boolean {
    if (selectedAtMillis <= 0L) return false
    // A selection made in a different scene is not kept.
    val oldSceneCode = sceneCode
    // A blank scene code on either side skips this check.
    if (!oldSceneCode.isNullOrBlank() && !currentSceneCode.isNullOrBlank() && oldSceneCode != currentSceneCode) {
        return false
    }
    val expireAt = expireAtMillis
    return if (expireAt != null && expireAt > 0L) {
        nowMillis <= expireAt
    } else {
        // With no positive expiry, the default of 6 hours allows 21,600,000 ms after selection.
        nowMillis - selectedAtMillis <= softKeepSeconds.coerceAtLeast(60) * 1000L
    }
}
