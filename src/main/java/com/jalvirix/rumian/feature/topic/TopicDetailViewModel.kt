/*
 * Loads one topic's detail from the route's topicId through the repository and maps its items into
 * sorted UI items in uiState, which also tracks the session's VIP flag. init starts the VIP
 * observer and then a non-forced load, and retry forces a reload. A click on an item with
 * contentType 1 launches a preset mix directly and reports the outcome through the effect flow.
 * Any other clicked item is parked in selectedItem until consumeSelectedItem clears it.
 * launchingMixIds holds the preset ids whose launch is still running.
 */
package com.jalvirix.rumian.feature.topic

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLaunchResult
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.AppTopicDto
import com.jalvirix.rumian.core.network.dto.AppTopicItemDto
import com.jalvirix.rumian.data.repository.home.HomeTopicRepository
import java.time.LocalDate
import java.time.LocalTime
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 专题详情页 ViewModel。
 * 读取路由参数加载专题详情，支持预设组合音点击后直接播放，并观察用户 VIP 状态。
 */
class TopicDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val homeTopicRepository: HomeTopicRepository,
    private val userSessionManager: UserSessionManager,
    private val mixPlaybackLauncher: MixPlaybackLauncher
) : ViewModel() {
    /**
     * A missing topicId becomes 0, which loadTopic rejects with an error state without calling the
     * repository.
     */
    private val topicId: Long = savedStateHandle.get<Long>("topicId") ?: 0L

    /**
     * This fallback title is shown before loading and reused when the loaded topic has a blank
     * name.
     */
    private val initialTitle: String = savedStateHandle.get<String>("title").orEmpty().ifBlank {
        "专题"
    }
    private val initialSubtitle: String = savedStateHandle.get<String>("subtitle").orEmpty()

    private val _uiState = MutableStateFlow(
        TopicDetailUiState(
            topicId = topicId,
            title = initialTitle,
            subtitle = initialSubtitle
        )
    )
    val uiState: StateFlow<TopicDetailUiState> = _uiState.asStateFlow()

    private val _selectedItem = MutableStateFlow<TopicDetailItemUi?>(null)
    val selectedItem: StateFlow<TopicDetailItemUi?> = _selectedItem.asStateFlow()
    /**
     * With no replay, effects emitted while nothing collects are not delivered later. The single
     * extra slot lets tryEmit succeed without suspending.
     */
    private val _effect = MutableSharedFlow<TopicDetailUiEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<TopicDetailUiEffect> = _effect.asSharedFlow()

    init {
        observeUserVipAccess()
        loadTopic(force = false)
    }

    /**
     * 观察会话中的 VIP 状态并同步到页面状态。
     */
    private fun observeUserVipAccess() {
        viewModelScope.launch {
            userSessionManager.sessionFlow
                .map { it.isVip }
                .distinctUntilChanged()
                .collect { isVip ->
                    _uiState.update { it.copy(isVip = isVip) }
                }
        }
    }

    fun retry() {
        loadTopic(force = true)
    }

    fun onItemClick(item: TopicDetailItemUi) {
        // Only contentType 1 items bypass selectedItem and start playback right away.
        if (item.contentType == 1) {
            launchPresetMixFromTopic(item)
            return
        }
        _selectedItem.value = item
    }
    /**
     * 专题内预设组合音点击：直接按组合点击规则走预览/全量播放。
     */
    private fun launchPresetMixFromTopic(item: TopicDetailItemUi) {
        val presetId = item.contentId
        // A non-positive preset id is treated as unavailable, so a toast is shown and no launch
        // starts.
        if (presetId <= 0L) {
            _effect.tryEmit(TopicDetailUiEffect.ShowToast("当前音频暂不可用"))
            return
        }
        // A tap is ignored while that preset's id is still in launchingMixIds, which is added
        // below and removed in finally.
        if (_uiState.value.launchingMixIds.contains(presetId)) return
        viewModelScope.launch {
            _uiState.update { it.copy(launchingMixIds = it.launchingMixIds + presetId) }
            try {
                // Full playback navigates to the player using the launcher's mixId. A preview
                // result only plays, with no navigation.
                when (val result = mixPlaybackLauncher.launchPresetMix(presetId)) {
                    is MixPlaybackLaunchResult.Full -> {
                        _effect.emit(
                            TopicDetailUiEffect.NavigateToPlayer(
                                type = "mix",
                                id = result.mixId
                            )
                        )
                    }

                    is MixPlaybackLaunchResult.Preview -> {
                        // 预览态无需额外处理。
                    }
                }
            } catch (error: Throwable) {
                // A null or blank error message falls back to the generic unavailable toast.
                _effect.emit(TopicDetailUiEffect.ShowToast(error.message?.takeIf { it.isNotBlank() } ?: "当前音频暂不可用"))
            } finally {
                // Runs after full, preview or failed launches alike, so the preset can be tapped
                // again.
                _uiState.update { it.copy(launchingMixIds = it.launchingMixIds - presetId) }
            }
        }
    }

    fun consumeSelectedItem() {
        _selectedItem.value = null
    }

    private fun loadTopic(force: Boolean) {
        // A non-forced load is skipped once items exist. Only retry passes force and refetches.
        if (!force && _uiState.value.items.isNotEmpty()) return
        if (topicId <= 0L) {
            _uiState.update {
                it.copy(
                    loading = false,
                    errorMessage = "专题参数无效"
                )
            }
            return
        }

        viewModelScope.launch {
            val now = LocalTime.now()
            // Sends the device's local time as minutes since midnight, so 13:45 gives 13*60+45 =
            // 825. The weekday is ISO numbered, Monday 1 through Sunday 7.
            val minuteOfDay = now.hour * 60 + now.minute
            val dayOfWeek = LocalDate.now().dayOfWeek.value

            _uiState.update {
                it.copy(
                    loading = true,
                    errorMessage = null
                )
            }

            // loading stays true until one of the two callbacks below clears it.
            homeTopicRepository.getHomeTopicDetail(
                topicId = topicId,
                localMinute = minuteOfDay,
                weekday = dayOfWeek
            )
                .onSuccess { topic ->
                    val resolvedTopicId = topic.topicId ?: topic.id ?: topicId
                    // A blank server name falls back to the route title, and then to the fixed
                    // default.
                    val resolvedTitle = topic.name.orEmpty().trim().ifBlank { initialTitle.ifBlank { "专题" } }
                    val resolvedSubtitle = topic.subtitle.orEmpty().trim().ifBlank { initialSubtitle }
                    _uiState.update {
                        it.copy(
                            topicId = resolvedTopicId,
                            title = resolvedTitle,
                            subtitle = resolvedSubtitle,
                            loading = false,
                            errorMessage = null,
                            items = toTopicDetailItems(topic)
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.update {
                        it.copy(
                            loading = false,
                            errorMessage = throwable.message ?: "专题详情加载失败"
                        )
                    }
                }
        }
    }

    private fun toTopicDetailItems(topic: AppTopicDto): List<TopicDetailItemUi> {
        return topic.items.orEmpty()
            .mapNotNull { item -> toTopicDetailItem(item) }
            .sortedWith(compareBy<TopicDetailItemUi> { it.score?.toInt() ?: Int.MAX_VALUE }.thenBy { it.recommendId })
    }

    private fun toTopicDetailItem(item: AppTopicItemDto): TopicDetailItemUi? {
        // Items lacking an id or an itemType are dropped by mapNotNull.
        val recommendId = item.id ?: return null
        val topicItemType = item.itemType ?: return null
        // itemType 1 maps to tile 1 and itemType 3 maps to tile 4. itemType 2 maps to tile 3 when
        // contentType is 2 and to tile 2 otherwise. Any other itemType drops the item.
        val homeTileType = when (topicItemType) {
            1 -> 1
            2 -> {
                if (item.contentType == 2) {
                    3
                } else {
                    2
                }
            }

            3 -> 4
            else -> return null
        }
        // Only itemType 2 uses the item's contentId, falling back to id when it is null. Other
        // types use id.
        val contentId = if (topicItemType == 2) {
            item.contentId ?: recommendId
        } else {
            recommendId
        }
        // contentType and its contentId reference are kept only for itemType 3 and are null
        // otherwise.
        val contentType = if (topicItemType == 3) {
            item.contentType
        } else {
            null
        }
        val contentIdRef = if (topicItemType == 3) {
            item.contentId
        } else {
            null
        }
        // topicItemId is preferred, with the recommend id as the fallback.
        val itemId = item.topicItemId ?: recommendId
        // A blank name is replaced by a label chosen by tile type.
        val title = item.name.orEmpty().trim().ifBlank {
            when (homeTileType) {
                1 -> "组合音"
                2 -> "冥想"
                3 -> "睡前故事"
                4 -> "助眠音频"
                else -> "助眠内容"
            }
        }
        val subtitle = buildSubtitle(
            topicItemType = topicItemType,
            homeTileType = homeTileType,
            rhythmContentType = item.contentType
        )

        return TopicDetailItemUi(
            itemId,
            homeTileType,
            contentId,
            contentType,
            contentIdRef,
            title,
            subtitle,
            item.image,
            item.accessType == 1,
            (item.sort ?: 0).toDouble()
        )
    }
    /**
     * The subtitle follows the topic item type. For itemType 3, a contentType of 2 gives the story
     * label and any other value gives the meditation label.
     */
    private fun buildSubtitle(topicItemType: Int, homeTileType: Int, rhythmContentType: Int?): String {
        return when (topicItemType) {
            1 -> "组合音"

            2 -> {
                if (homeTileType == 3) {
                    "睡前故事"
                } else {
                    "冥想练习"
                }
            }

            3 -> {
                if (rhythmContentType == 2) {
                    "故事音频"
                } else {
                    "冥想音频"
                }
            }

            else -> "助眠内容"
        }
    }
}
