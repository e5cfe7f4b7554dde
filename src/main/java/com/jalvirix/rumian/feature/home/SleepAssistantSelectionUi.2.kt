package com.jalvirix.rumian.feature.home

/**
 * assistantKind, when present, decides the label; recommendTargetType is consulted only when it is
 * null.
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

/**
 * Both keep windows are floored: softKeepSeconds 30 becomes 60, so expireAtMillis = now + 60000;
 * manualKeepMinutes 0 becomes 1.
 */
internal fun SleepAssistantSelectionUi.withManualCache(sceneCodeFallback: String? = null): SleepAssistantSelectionUi {
    val now = System.currentTimeMillis()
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
    // Inclusive bound: with manualKeepMinutes 5, the selection stays kept until 300000 ms after
    // selectedAtMillis.
    return nowMillis - selectedAtMillis <= manualKeepMinutes.coerceAtLeast(1) * 60_000L
}

internal fun SleepAssistantSelectionUi.isSoftKept(currentSceneCode: String?, nowMillis: Long = System.currentTimeMillis()): Boolean {
    if (selectedAtMillis <= 0L) return false
    // A selection made in a different scene is not kept.
    val oldSceneCode = sceneCode
    // A blank scene code on either side never breaks the keep.
    if (!oldSceneCode.isNullOrBlank() && !currentSceneCode.isNullOrBlank() && oldSceneCode != currentSceneCode) {
        return false
    }
    val expireAt = expireAtMillis
    // A positive expireAtMillis overrides the softKeepSeconds window measured from
    // selectedAtMillis.
    return if (expireAt != null && expireAt > 0L) {
        nowMillis <= expireAt
    } else {
        nowMillis - selectedAtMillis <= softKeepSeconds.coerceAtLeast(60) * 1000L
    }
}
