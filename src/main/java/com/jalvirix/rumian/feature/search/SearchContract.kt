/*
 * Turns search and tag-browse DTOs into SearchResultUi rows, picking for each a kind, badge,
 * fallback title, cover reference and navigation target. AppSearchItemDto rows classify themselves
 * from sourceType, bizType and contentType, while collection and combination rows have a fixed or
 * contentType-only kind. Every mapper cleans tag lists through the shared private helper at the
 * end, and SearchTab maps to the contentType code that tag queries use.
 */
package com.jalvirix.rumian.feature.search

import com.jalvirix.rumian.core.network.dto.AppSearchItemDto
import com.jalvirix.rumian.core.network.dto.CombinationSoundDto
import com.jalvirix.rumian.core.network.dto.ContentCollectionDto
import com.jalvirix.rumian.core.network.dto.ContentTagDto
import com.jalvirix.rumian.core.ui.image.ImageResourceRef

/**
 * Gives each tab a fresh default page state; a tab listed twice still gets one entry.
 */
internal fun defaultSearchPageStates(
    tabs: List<SearchTab> = SearchTab.values().toList()
): Map<SearchTab, SearchTabPageState> {
    return tabs.associateWith { SearchTabPageState() }
}

/**
 * More than one flag can be true at once, and each `when` below checks them in its own order. For
 * example, sourceType "audio" with contentType 2 gets kind Story but a Player target of type
 * "story".
 */
internal fun AppSearchItemDto.toSearchResultUi(): SearchResultUi {
    val normalizedSourceType = sourceType?.trim().orEmpty()
    val normalizedBizType = bizType?.trim().orEmpty()
    val isSound = normalizedSourceType.equals("sound", ignoreCase = true) ||
            normalizedBizType.equals("sound", ignoreCase = true)
    val isAudio = normalizedSourceType.equals("audio", ignoreCase = true) ||
            normalizedBizType.equals("audio", ignoreCase = true)
    val isCombination = normalizedSourceType.equals("combinationSound", ignoreCase = true) ||
            normalizedBizType.equals("combinationSound", ignoreCase = true)
    // The sourceType check matches "breathingPattern" but the bizType check matches "breathing".
    val isBreathingPattern = normalizedSourceType.equals("breathingPattern", ignoreCase = true) ||
            normalizedBizType.equals("breathing", ignoreCase = true)
    // A numeric contentType alone can make an item a story or meditation, whatever its type
    // strings say.
    val isStory =
        (normalizedBizType.equals("story", ignoreCase = true) || contentType == 2)
    val isMeditation = normalizedBizType.equals("meditation", ignoreCase = true) || contentType == 1
    val title = name?.trim().orEmpty()
        .ifBlank {
            when {
                isSound -> "白噪音"
                isCombination -> "组合音"
                isBreathingPattern -> "呼吸练习"
                isStory -> "睡眠故事"
                isMeditation -> "冥想"
                isAudio -> "章节"
                else -> "未命名内容"
            }
        }

    // Audio is checked before combination, so an item flagged as both opens the story or
    // meditation player, not the mix.
    val navigationTarget = when {
        isSound -> SearchNavigationTarget.Sound(id = id)
        isAudio -> SearchNavigationTarget.Player(
            type = if (isStory) "story" else "meditation",
            id = id
        )
        isCombination -> SearchNavigationTarget.Player(
            type = "mix",
            id = id
        )
        // A blank routeKey trims to empty and falls back to the id, e.g. "  " with id 42 gives
        // "42".
        isBreathingPattern -> SearchNavigationTarget.BreathingDetail(
            patternId = routeKey?.trim().orEmpty().ifEmpty { id.toString() }
        )

        // contentId wins over id whenever it is present.
        isStory -> SearchNavigationTarget.StoryDetail(id = contentId ?: id)
        else -> SearchNavigationTarget.MeditationDetail(id = contentId ?: id)
    }

    // Null type strings become empty parts, e.g. a null sourceType, bizType "story", id 7 and no
    // contentId give "-story-7-7".
    return SearchResultUi(
        stableKey = "$normalizedSourceType-$normalizedBizType-$id-${contentId ?: id}",
        id = id,
        kind = when {
            isSound -> SearchResultKind.Sound
            isCombination -> SearchResultKind.CombinationSound
            isBreathingPattern -> SearchResultKind.Breathing
            isStory -> SearchResultKind.Story
            isMeditation -> SearchResultKind.Meditation
            isAudio -> SearchResultKind.Audio
            else -> SearchResultKind.Meditation
        },
        title = title,
        badge = when {
            isSound -> "白噪音"
            isCombination -> "组合音"
            isBreathingPattern -> "呼吸"
            isStory -> "故事"
            isMeditation -> "冥想"
            isAudio -> "冥想"
            else -> "内容"
        },
        tags = if (isSound) listOf("白噪音") else tags.toSearchTagTexts(),
        isVip = accessType == 1,
        imageUrl = if (isSound) null else image,
        imageRef = when {
            isSound -> null
            isCombination && id > 0L -> ImageResourceRef(
                resourceType = "combination_cover",
                resourceId = id,
                version = version ?: 0,
                cacheKey = imageCacheKey,
                rawForLegacy = image
            )

            isBreathingPattern && id > 0L -> ImageResourceRef(
                resourceType = "breathing_cover",
                resourceId = id,
                version = version ?: 0,
                cacheKey = imageCacheKey,
                rawForLegacy = image
            )

            (contentId ?: id) > 0L -> ImageResourceRef(
                resourceType = "content_cover",
                resourceId = contentId ?: id,
                version = version ?: 0,
                cacheKey = imageCacheKey,
                rawForLegacy = image
            )

            else -> null
        },
        iconCode = iconCode,
        colorHex = color,
        isEnabled = isEnabled ?: 1,
        target = navigationTarget
    )
}

/**
 * Any contentType other than 2, including null, is handled as meditation.
 */
internal fun ContentCollectionDto.toSearchResultUi(): SearchResultUi {
    val isStory = contentType == 2
    val isMeditation = contentType == 1 || !isStory
    val fallbackTitle = if (isStory) "睡眠故事" else "冥想"
    return SearchResultUi(
        stableKey = "tag-contentCollection-$contentType-$id",
        id = id,
        kind = if (isStory) SearchResultKind.Story else SearchResultKind.Meditation,
        title = name?.trim().orEmpty().ifBlank { fallbackTitle },
        badge = when {
            isStory -> "故事"
            isMeditation -> "冥想"
            else -> "内容"
        },
        tags = tags.toSearchTagTexts(),
        isVip = accessType == 1,
        imageUrl = image,
        imageRef = ImageResourceRef(
            resourceType = "content_cover",
            resourceId = id,
            version = version ?: 0,
            rawForLegacy = image
        ),
        target = if (isStory) {
            SearchNavigationTarget.StoryDetail(id = id)
        } else {
            SearchNavigationTarget.MeditationDetail(id = id)
        }
    )
}

/**
 * Combination rows always open the mix player by their own id.
 */
internal fun CombinationSoundDto.toSearchResultUi(): SearchResultUi {
    val fallbackTitle = "组合音"
    return SearchResultUi(
        stableKey = "tag-combinationSound-$id",
        id = id,
        kind = SearchResultKind.CombinationSound,
        title = name?.trim().orEmpty().ifBlank { fallbackTitle },
        badge = "组合音",
        tags = tags.toSearchTagTexts(),
        isVip = accessType == 1,
        imageUrl = image,
        imageRef = ImageResourceRef(
            resourceType = "combination_cover",
            resourceId = id,
            version = version ?: 0,
            rawForLegacy = image
        ),
        isEnabled = isEnabled ?: 1,
        target = SearchNavigationTarget.Player(
            type = "mix",
            id = id
        )
    )
}

/**
 * Only Meditation and Story have a contentType code; every other tab yields null.
 */
internal fun SearchTab.toTagContentType(): Int? {
    return when (this) {
        SearchTab.Meditation -> 1
        SearchTab.Story -> 2
        else -> null
    }
}

/**
 * Drops tags whose isVisible is 0 (null counts as visible) and sorts by sort, then id, with
 * missing values last. It then trims names, drops blank ones and removes duplicates, keeping the
 * first by sort order.
 */
private fun List<ContentTagDto>?.toSearchTagTexts(): List<String> {
    return (this.orEmpty())
        .filter { it.isVisible != 0 }
        .sortedWith(
            compareBy<ContentTagDto>(
                { it.sort ?: Int.MAX_VALUE },
                { it.id ?: Long.MAX_VALUE }
            )
        )
        .mapNotNull { tag -> tag.name?.trim()?.takeIf { it.isNotBlank() } }
        .distinct()
}
