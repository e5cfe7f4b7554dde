/*
 * Drives a "more" screen for one recommended section: section arguments are read from saved
 * navigation state, and one StateFlow carries everything the screen shows. Two coroutines started
 * in init write into that flow independently, one mirroring the session's VIP flag and one
 * fetching home topics and picking out the matching section. Every write goes through update with
 * copy, so each writer changes only its own fields and keeps the rest. retry resets the list and
 * error, then runs the same fetch again.
 */
package com.jalvirix.rumian.feature.recommendation

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.home.HomeTopicRepository
import com.jalvirix.rumian.feature.home.HomeRecommendItemUi
import com.jalvirix.rumian.feature.home.toHomeRecommendItem
import java.time.LocalDate
import java.time.LocalTime
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RecommendMoreViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val userSessionManager: UserSessionManager,
    private val homeTopicRepository: HomeTopicRepository
) : ViewModel() {

    /**
     * Missing arguments become empty strings; an empty sectionCode matches no topic, because every
     * compared code starts with "TOPIC_".
     */
    private val bizScene = savedStateHandle.get<String>("bizScene").orEmpty()
    private val sectionCode = savedStateHandle.get<String>("sectionCode").orEmpty()
    /**
     * A blank title or subtitle here lets the loader fill it from the matched topic later.
     */
    private val sectionTitle = savedStateHandle.get<String>("sectionTitle").orEmpty()
    private val sectionSubTitle = savedStateHandle.get<String>("sectionSubTitle").orEmpty()

    /**
     * isVip is not set here, so it keeps the state class's default until the session flow first
     * emits.
     */
    private val _uiState = MutableStateFlow(
        RecommendMoreUiState(
            loading = false,
            refreshing = false,
            bizScene = bizScene,
            sectionCode = sectionCode,
            title = sectionTitle,
            subTitle = sectionSubTitle,
            items = emptyList(),
            errorMessage = null
        )
    )
    val uiState: StateFlow<RecommendMoreUiState> = _uiState.asStateFlow()

    init {
        // Both calls only launch coroutines, so init returns at once and the fetch may finish
        // before or after the first VIP value arrives.
        observeUserVipAccess()
        loadItems()
    }

    private fun observeUserVipAccess() {
        viewModelScope.launch {
            userSessionManager.sessionFlow
                .map { it.isVip }
                .distinctUntilChanged()
                .collect { hasVipAccess ->
                    _uiState.update { state ->
                        state.copy(isVip = hasVipAccess)
                    }
                }
        }
    }

    /**
     * Clears items and error back to their initial values, then loads again; section fields and
     * isVip carry over through copy.
     */
    fun retry() {
        _uiState.update { state ->
            state.copy(
                loading = false,
                refreshing = false,
                items = emptyList(),
                errorMessage = null
            )
        }
        loadItems()
    }

    /**
     * Loads the section's items from the home topics of the current time bucket (the cached ones
     * when offline). The section code is "TOPIC_" plus the topic id, as the home page builds it.
     */
    private fun loadItems() {
        viewModelScope.launch {
            val now = LocalTime.now()
            // For example, 14:35 gives 14 * 60 + 35 = 875; dayOfWeek runs from 1 for Monday to 7
            // for Sunday.
            val minuteOfDay = now.hour * 60 + now.minute
            val dayOfWeek = LocalDate.now().dayOfWeek.value
            _uiState.update { it.copy(loading = true, errorMessage = null) }
            homeTopicRepository.getHomeTopics(localMinute = minuteOfDay, weekday = dayOfWeek, limit = 50)
                .onSuccess { result ->
                    val topic = result.topics.firstOrNull { topic ->
                        "TOPIC_" + (topic.topicId ?: topic.id ?: 0L) == sectionCode
                    }
                    // Items the mapper returns null for are dropped. Items are sorted by score
                    // ascending, with no score sorting last via Int.MAX_VALUE and ties ordered by
                    // recommendId; scores 5, none, 2 end up as 2, 5, none.
                    val items = topic?.items.orEmpty()
                        .mapNotNull { item -> toHomeRecommendItem(item)?.copy(bizScene = bizScene.ifBlank { "HOME_TOPIC" }) }
                        .sortedWith(compareBy<HomeRecommendItemUi> { it.score?.toInt() ?: Int.MAX_VALUE }.thenBy { it.recommendId })
                    // If no topic matched, this still succeeds with an empty list and no error, so
                    // the screen shows empty rather than failed.
                    _uiState.update {
                        it.copy(
                            loading = false,
                            title = it.title.ifBlank { topic?.name.orEmpty() },
                            subTitle = it.subTitle.ifBlank { topic?.subtitle.orEmpty() },
                            items = items,
                            errorMessage = null,
                            isUsingCache = result.fromCache
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        // Items from an earlier load stay in place. A null or blank exception
                        // message is replaced by a fixed fallback text, so a failure always leaves
                        // non-blank error text.
                        it.copy(
                            loading = false,
                            errorMessage = error.message?.takeIf { message -> message.isNotBlank() } ?: "推荐内容加载失败"
                        )
                    }
                }
        }
    }
}
