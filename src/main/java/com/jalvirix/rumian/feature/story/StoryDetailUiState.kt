/*
 * Holds one snapshot of the story detail screen: the story entity, its track and mentor lists, the
 * selected mentor, playback, display text and favorite status flags.
 */
package com.jalvirix.rumian.feature.story

import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity
import com.jalvirix.rumian.feature.content.MentorSelectorUi

/**
 * Every field has a default, so StoryDetailUiState() gives a null story, empty lists and false
 * flags, and copy can change single fields.
 */
data class StoryDetailUiState(
    // 当前故事实体数据
    val story: ContentCollectionEntity? = null,
    // 页面展示用篇章列表
    val tracks: List<StoryTrackUi> = emptyList(),
    // 可用讲述者
    val mentors: List<MentorSelectorUi> = emptyList(),
    // 选中的讲述者
    val selectedMentorId: Long? = null,
    val isMentorLoading: Boolean = false,
    // 当前正在播放的音频id
    val playingAudioId: Long? = null,
    val isPlaying: Boolean = false,
    val peopleCountText: String? = null,
    val narratorName: String? = null,
    // 故事页正文第二段，可为空
    val extraParagraph: String? = null,
    val isFavorited: Boolean = false,
    val favoriteSyncing: Boolean = false,
    val favoriteSubmitting: Boolean = false,
    val favoriteErrorMessage: String? = null,
)
