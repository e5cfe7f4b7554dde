package com.jalvirix.rumian.feature.sleep.assistant

import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.database.entity.FavoriteCacheEntity
import com.jalvirix.rumian.core.network.dto.AppTopicDto
import com.jalvirix.rumian.core.network.dto.AppTopicItemDto
import com.jalvirix.rumian.core.network.dto.PlayHistoryItemDto
import com.jalvirix.rumian.feature.home.HomeRecommendItemUi
import com.jalvirix.rumian.feature.home.HomeRecommendSectionUi
import com.jalvirix.rumian.feature.home.SleepAssistantContentKind
import com.jalvirix.rumian.feature.home.SleepAssistantSelectionUi

internal fun List<AppTopicDto>.toHomeRecommendSections(): List<HomeRecommendSectionUi> {
    // Topics with blank names are dropped. The rest sort by priority descending (null counts as
    // 0), then sort ascending (null last), then id ascending (null last).
    return filterNot { it.name.isNullOrBlank() }
        .sortedWith(
            compareByDescending<AppTopicDto> { it.priority ?: 0 }
                .thenBy { it.sort ?: Int.MAX_VALUE }
                .thenBy { it.topicId ?: it.id ?: Long.MAX_VALUE }
        )
        .mapNotNull { topic ->
            val items = topic.items.orEmpty()
                .mapNotNull { it.toHomeRecommendItem() }
                .sortedWith(
                    compareBy<HomeRecommendItemUi> { it.score?.toInt() ?: Int.MAX_VALUE }
                        .thenBy { it.recommendId }
                )
            // A topic whose items all fail mapping yields no section at all.
            if (items.isEmpty()) return@mapNotNull null
            HomeRecommendSectionUi(
                topicKey = "TOPIC_${topic.topicId ?: topic.id ?: 0L}",
                title = topic.name.orEmpty(),
                items = items
            )
        }
}

private fun AppTopicItemDto.toHomeRecommendItem(): HomeRecommendItemUi? {
    val itemId = id ?: return null
    val rawType = itemType ?: return null
    // itemType 1, 2 and 3 become target types 1 (combination), 2 or 3 (meditation or story, chosen
    // by contentType == 2) and 4 (audio), matching the TARGET_TYPE constants below. Any other
    // itemType, or a null id or itemType, drops the item.
    val mappedContentType = when (rawType) {
        1 -> 1
        2 -> if (contentType == 2) 3 else 2
        3 -> 4
        else -> return null
    }
    // Only meditation and story items take contentId, falling back to the item id. Combination and
    // audio items always use the item id.
    val mappedContentId = if (rawType == 2) contentId ?: itemId else itemId
    val stableRecommendId = topicItemId ?: itemId
    // Only audio items carry a parent. For them, contentType and contentId describe the collection
    // that holds the audio, not the audio itself.
    val mappedParentType = if (rawType == 3) contentType else null
    val mappedParentContentId = if (rawType == 3) contentId else null
    val mappedTitle = name?.trim().takeUnless { it.isNullOrBlank() } ?: when (mappedContentType) {
        1 -> "组合音"
        2 -> "冥想"
        3 -> "睡前故事"
        4 -> "助眠音频"
        else -> "助眠内容"
    }
    val mappedSubTitle = when (mappedContentType) {
        1 -> "组合音"
        2 -> "冥想"
        3 -> "故事"
        4 -> if (contentType == 2) "故事音频" else "冥想音频"
        else -> null
    }
    return HomeRecommendItemUi(
        recommendId = stableRecommendId,
        contentType = mappedContentType,
        contentId = mappedContentId,
        parentContentType = mappedParentType,
        parentContentId = mappedParentContentId,
        title = mappedTitle,
        subTitle = mappedSubTitle,
        cover = image,
        isVip = accessType == 1,
        bizScene = "HOME_TOPIC",
        sourceType = sourceType,
        score = (sort ?: 0).toDouble()
    )
}

/**
 * Every identity field goes into the key, with null parents written as 0. For example, audio 7
 * under collection 3 with recommendId 12 gives "recommend_12_4_7_3_3".
 */
fun HomeRecommendItemUi.assistantStableKey(): String {
    return "recommend_${recommendId}_${contentType}_${contentId}_${parentContentType ?: 0}_${parentContentId ?: 0L}"
}

private fun HomeRecommendItemUi.toSelectionUi(): SleepAssistantSelectionUi {
    val coverMeta = toCoverResourceMeta()
    return SleepAssistantSelectionUi(
        recommendId = recommendId,
        bizScene = bizScene,
        targetType = contentType,
        targetId = contentId,
        kind = contentType.toAssistantKindFromTargetType(),
        title = title,
        subtitle = subTitle ?: contentType.toHistoryDefaultSubtitle(),
        cover = cover,
        coverResourceType = coverMeta?.resourceType,
        coverResourceId = coverMeta?.resourceId,
        coverVersion = coverMeta?.version,
        audioUrl = audioUrl
    )
}

private fun PlayHistoryItemDto.toPlayableContentListItem(): PlayableContentListItemUi {
    // The "recent_" and "favorite_" prefixes keep keys from the two lists distinct even when they
    // point at the same target.
    return PlayableContentListItemUi(
        stableKey = "recent_${historyId}_${targetType}_${targetId ?: 0L}_${contentType ?: 0}",
        targetType = targetType,
        targetId = targetId,
        contentType = contentType,
        title = title?.trim().orEmpty().ifBlank { "未命名内容" },
        subtitle = buildHistorySubtitle(targetType, contentType, brief),
        cover = cover?.trim().orEmpty(),
        coverResource = null,
        color = buildColor(targetType, contentType),
        backgroundColor = backgroundColor?.trim(),
        iconCode1 = iconCode1?.trim(),
        iconCode2 = iconCode2?.trim(),
        iconCode3 = iconCode3?.trim(),
        soundName1 = soundName1?.trim(),
        soundName2 = soundName2?.trim(),
        soundName3 = soundName3?.trim()
    )
}

private fun PlayHistoryItemDto.toSelectionUi(): SleepAssistantSelectionUi {
    val coverMeta = toCoverResourceMeta()
    return SleepAssistantSelectionUi(
        recommendId = null,
        bizScene = null,
        targetType = targetType,
        targetId = targetId,
        kind = targetType.toAssistantKindFromTargetType(),
        title = title?.trim().orEmpty().ifBlank { "最近播放" },
        subtitle = buildHistorySubtitle(targetType, contentType, brief)
            .ifBlank { targetType.toHistoryDefaultSubtitle() },
        cover = cover,
        coverResourceType = coverMeta?.resourceType,
        coverResourceId = coverMeta?.resourceId,
        coverVersion = coverMeta?.version,
        audioUrl = null
    )
}

private fun FavoriteCacheEntity.toPlayableContentListItem(): PlayableContentListItemUi {
    return PlayableContentListItemUi(
        stableKey = "favorite_${favoriteId}_${targetType}_${targetId}_${contentType ?: 0}",
        targetType = targetType,
        targetId = targetId,
        contentType = contentType,
        title = title?.trim().orEmpty().ifBlank { "未命名内容" },
        subtitle = buildHistorySubtitle(targetType, contentType, brief),
        cover = cover?.trim().orEmpty(),
        coverResource = null,
        color = buildColor(targetType, contentType),
        backgroundColor = backgroundColor?.trim(),
        iconCode1 = iconCode1?.trim(),
        iconCode2 = iconCode2?.trim(),
        iconCode3 = iconCode3?.trim(),
        soundName1 = soundName1?.trim(),
        soundName2 = soundName2?.trim(),
        soundName3 = soundName3?.trim()
    )
}

private fun FavoriteCacheEntity.toSelectionUi(): SleepAssistantSelectionUi {
    val coverMeta = toCoverResourceMeta()
    return SleepAssistantSelectionUi(
        recommendId = null,
        bizScene = null,
        targetType = targetType,
        targetId = targetId,
        kind = targetType.toAssistantKindFromTargetType(),
        title = title?.trim().orEmpty().ifBlank { "喜欢内容" },
        subtitle = buildHistorySubtitle(targetType, contentType, brief)
            .ifBlank { targetType.toHistoryDefaultSubtitle() },
        cover = cover,
        coverResourceType = coverMeta?.resourceType,
        coverResourceId = coverMeta?.resourceId,
        coverVersion = coverMeta?.version,
        audioUrl = null
    )
}

/**
 * Story and meditation collections ignore brief and show a fixed label. Audio shows its brief,
 * falling back by contentType (1 meditation, 2 story). Sound mixes return an empty string, which
 * the selection mappers replace with the default subtitle.
 */
private fun buildHistorySubtitle(
    targetType: Int,
    contentType: Int?,
    brief: String?
): String {
    val normalizedBrief = brief?.trim().orEmpty()
    return when (targetType) {
        TARGET_TYPE_STORY -> "故事合集"
        TARGET_TYPE_MEDITATION -> "冥想合集"
        TARGET_TYPE_AUDIO -> when (contentType) {
            1 -> normalizedBrief.ifBlank { "冥想合集" }
            2 -> normalizedBrief.ifBlank { "故事合集" }
            else -> normalizedBrief
        }
        TARGET_TYPE_COMBINATION_SOUND -> ""
        TARGET_TYPE_USER_COMBINATION_SOUND,
        TARGET_TYPE_TEMP_SOUND_MIX -> ""
        else -> normalizedBrief
    }
}

private fun buildColor(targetType: Int, contentType: Int?): String {
    return when (targetType) {
        TARGET_TYPE_COMBINATION_SOUND -> "#7F8A88"
        TARGET_TYPE_MEDITATION -> "#8B7AA8"
        TARGET_TYPE_STORY -> "#5F7C99"
        TARGET_TYPE_AUDIO -> when (contentType) {
            1 -> "#A57B5B"
            2 -> "#4F6B7A"
            else -> "#7F8A88"
        }
        TARGET_TYPE_USER_COMBINATION_SOUND,
        TARGET_TYPE_TEMP_SOUND_MIX -> "#6FA3FF"
        else -> "#7F8A88"
    }
}

/**
 * Null and unknown target types fall back to Audio.
 */
private fun Int?.toAssistantKindFromTargetType(): SleepAssistantContentKind {
    return when (this) {
        TARGET_TYPE_COMBINATION_SOUND -> SleepAssistantContentKind.Mix
        TARGET_TYPE_MEDITATION -> SleepAssistantContentKind.Meditation
        TARGET_TYPE_STORY -> SleepAssistantContentKind.Story
        TARGET_TYPE_USER_COMBINATION_SOUND,
        TARGET_TYPE_TEMP_SOUND_MIX -> SleepAssistantContentKind.Mix
        TARGET_TYPE_AUDIO -> SleepAssistantContentKind.Audio
        else -> SleepAssistantContentKind.Audio
    }
}

private fun Int?.toHistoryDefaultSubtitle(): String {
    return when (this) {
        TARGET_TYPE_COMBINATION_SOUND -> "组合音"
        TARGET_TYPE_MEDITATION -> "冥想"
        TARGET_TYPE_STORY -> "故事"
        TARGET_TYPE_AUDIO -> "助眠音频"
        TARGET_TYPE_USER_COMBINATION_SOUND -> "我的组合"
        TARGET_TYPE_TEMP_SOUND_MIX -> "自由组合"
        else -> "助眠内容"
    }
}

private fun HomeRecommendItemUi.toCoverResourceMeta(): CoverResourceMeta? {
    // Audio (type 4) borrows its parent collection's cover. A missing or non-positive id means no
    // cover resource.
    val resourceId = when (contentType) {
        1, 2, 3 -> contentId
        4 -> parentContentId ?: 0L
        else -> 0L
    }.takeIf { it > 0L } ?: return null
    // Only combinations use "combination_cover". Meditation, story and audio all use
    // "content_cover".
    val resourceType = when (contentType) {
        1 -> "combination_cover"
        2, 3, 4 -> "content_cover"
        else -> return null
    }
    return CoverResourceMeta(
        resourceType = resourceType,
        resourceId = resourceId
    )
}

private fun PlayHistoryItemDto.toCoverResourceMeta(): CoverResourceMeta? {
    return buildListCoverResourceMeta(
        targetType = targetType,
        targetId = targetId
    )
}

private fun FavoriteCacheEntity.toCoverResourceMeta(): CoverResourceMeta? {
    return buildListCoverResourceMeta(
        targetType = targetType,
        targetId = targetId
    )
}

/**
 * Only target types 1 to 3 get cover metadata. Audio, user mixes and temporary mixes return null,
 * as does a null or non-positive targetId. The version is always left at its default of 0.
 */
private fun buildListCoverResourceMeta(
    targetType: Int,
    targetId: Long?
): CoverResourceMeta? {
    val resourceId = targetId?.takeIf { it > 0L } ?: return null
    return when (targetType) {
        1 -> CoverResourceMeta(
            resourceType = "combination_cover",
            resourceId = resourceId
        )
        2, 3 -> CoverResourceMeta(
            resourceType = "content_cover",
            resourceId = resourceId
        )
        else -> null
    }
}

private data class CoverResourceMeta(
    val resourceType: String,
    val resourceId: Long,
    val version: Int = 0
)

/**
 * Meditation and story playback are reported as single audio items, with contentType 1 or 2, the
 * same coding buildHistorySubtitle uses. Content is checked before preset mixes, so it wins when
 * both are set. With no target, isAnyPlaying is still passed through.
 */
internal fun PlaybackUiState.toPlayingSnapshot(): PlayingSnapshot {
    return when {
        contentType == ContentType.MEDITATION && contentId != null -> PlayingSnapshot(
            targetType = TARGET_TYPE_AUDIO,
            targetId = contentId,
            contentType = 1,
            isAnyPlaying = isAnyPlaying
        )
        contentType == ContentType.STORY && contentId != null -> PlayingSnapshot(
            targetType = TARGET_TYPE_AUDIO,
            targetId = contentId,
            contentType = 2,
            isAnyPlaying = isAnyPlaying
        )
        presetMixId != null && presetMixTargetType != null -> PlayingSnapshot(
            targetType = presetMixTargetType,
            targetId = presetMixId,
            contentType = null,
            isAnyPlaying = isAnyPlaying
        )
        else -> PlayingSnapshot(
            targetType = null,
            targetId = null,
            contentType = null,
            isAnyPlaying = isAnyPlaying
        )
    }
}

private const val TARGET_TYPE_COMBINATION_SOUND = 1
private const val TARGET_TYPE_MEDITATION = 2
private const val TARGET_TYPE_STORY = 3
private const val TARGET_TYPE_AUDIO = 4
private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5
private const val TARGET_TYPE_TEMP_SOUND_MIX = 6
