/*
 * Drives the search screen by keeping one SearchUiState flow that the UI observes and a SharedFlow
 * of one-off effects such as navigation and toasts, with user actions arriving through onEvent.
 * Collectors started in init copy the session VIP flag, search history, the playing and paused
 * white-noise ids, and the preview loading ids into that state. Route arguments, typed queries and
 * history clicks reset every tab's page state and call search, which runs at most one job per tab
 * and writes results back through updateTabState. A request token built from the keyword or tag
 * and the tab drops responses whose inputs changed while the request was running. Clicking a
 * result saves history, then plays a sound preview, starts a preset mix or emits a navigation
 * effect.
 */
package com.jalvirix.rumian.feature.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLaunchResult
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.toWhiteNoisePlaybackSelection
import com.jalvirix.rumian.capability.playback.preview.SoundPreviewManager
import com.jalvirix.rumian.capability.playback.preview.SoundPreviewMeta
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.search.SearchRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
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
 * Hilt supplies the constructor dependencies, and every coroutine here runs in viewModelScope, so
 * collectors and searches are cancelled when the ViewModel is cleared.
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    private val repository: SearchRepository,
    private val historyStore: SearchHistoryStore,
    private val userSessionManager: UserSessionManager,
    private val mixPlaybackLauncher: MixPlaybackLauncher,
    private val playbackManager: AudioPlaybackManager,
    private val soundPreviewManager: SoundPreviewManager
) : ViewModel() {
    /**
     * Every change goes through update, which applies its lambda atomically, so the init
     * collectors and the search jobs don't overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /**
     * With no replay and no buffer, an effect emitted while the UI isn't collecting is dropped
     * rather than delivered later.
     */
    private val _effect = MutableSharedFlow<SearchUiEffect>()
    val effect: SharedFlow<SearchUiEffect> = _effect.asSharedFlow()

    /**
     * Pending typed-query search, cancelled by each reset path and by submitSearch so a stale
     * keystroke search can't fire after an explicit search.
     */
    private var debounceJob: Job? = null
    /**
     * Signature of the last route arguments handled; openFromRoute returns early when it matches,
     * so repeated calls with the same arguments keep the current results.
     */
    private var routeSignature: String? = null
    /**
     * Holds at most one job per tab, because each new search overwrites that tab's entry. Reset
     * paths cancel and clear all of them.
     */
    private val tabSearchJobs: MutableMap<SearchTab, Job> = mutableMapOf()
    /**
     * Mix ids whose launch is in flight, so repeated taps on one mix start it only once.
     */
    private val launchingPresetMixIds: MutableSet<Long> = mutableSetOf()

    init {
        viewModelScope.launch {
            userSessionManager.sessionFlow.collect { state ->
                _uiState.update {
                    // A user who is logged out counts as non-VIP even if the session still carries
                    // an isVip flag.
                    it.copy(isVip = state.isLoggedIn && state.isVip)
                }
            }
        }

        viewModelScope.launch {
            historyStore.histories.collect { histories ->
                _uiState.update { it.copy(histories = histories) }
            }
        }

        viewModelScope.launch {
            // Only a change in the playing or paused id selection reaches the state, because
            // distinctUntilChanged filters out equal selections.
            playbackManager.state
                .map { it.whiteNoises.toWhiteNoisePlaybackSelection() }
                .distinctUntilChanged()
                .collect { selection ->
                    _uiState.update {
                        it.copy(
                            playingSoundIds = selection.playingIds,
                            pausedSoundIds = selection.pausedIds
                        )
                    }
                }
        }

        viewModelScope.launch {
            soundPreviewManager.loadingSoundIds.collect { loadingIds ->
                _uiState.update { it.copy(loadingSoundIds = loadingIds) }
            }
        }
    }

    /**
     * 路由参数变化时刷新页面状态。
     */
    fun openFromRoute(
        initialKeyword: String?,
        initialTagId: Long?,
        initialTagName: String?,
        initialContentType: Int?
    ) {
        val normalizedKeyword = initialKeyword?.trim().orEmpty()
        val normalizedTagName = initialTagName?.trim().orEmpty()
        // A blank keyword falls back to the tag name, e.g. keyword " " and tag name "Rain" give
        // "Rain".
        val fallbackKeyword = normalizedKeyword.ifBlank { normalizedTagName }
        // For example keyword "rain", tag id 12 and no content type produce "rain|12|".
        val nextSignature = listOf(
            fallbackKeyword,
            initialTagId?.toString().orEmpty(),
            initialContentType?.toString().orEmpty()
        ).joinToString("|")
        if (routeSignature == nextSignature) return
        routeSignature = nextSignature

        // Pending and running work is cancelled before the page states are reset, so older results
        // can't write into the new ones.
        debounceJob?.cancel()
        tabSearchJobs.values.forEach { it.cancel() }
        tabSearchJobs.clear()
        val availableTabs = SearchTab.values().toList()
        _uiState.update {
            it.copy(
                query = fallbackKeyword,
                selectedTab = SearchTab.All,
                tabs = availableTabs,
                pageStates = defaultSearchPageStates(availableTabs),
                mode = if ((initialTagId ?: 0L) > 0L) SearchMode.Tag else SearchMode.Keyword,
                tagId = initialTagId?.takeIf { id -> id > 0L },
                tagName = normalizedTagName.ifBlank { null },
                initialContentType = initialContentType
            )
        }

        // With nothing to search, the state is reset but no request is made.
        if (fallbackKeyword.isBlank()) {
            return
        }
        // The tag name is saved as history only when it stood in for a missing keyword; a keyword
        // passed in from the route is not saved here.
        if (normalizedKeyword.isBlank() && normalizedTagName.isNotBlank()) {
            saveHistory(normalizedTagName)
        }
        // force makes the All tab reload even if a reset load is already marked as loading.
        search(SearchTab.All, reset = true, force = true)
    }

    fun onEvent(event: SearchUiEvent) {
        when (event) {
            is SearchUiEvent.QueryChanged -> onQueryChanged(event.value)
            SearchUiEvent.SubmitSearch -> submitSearch()
            is SearchUiEvent.SelectTab -> selectTab(event.tab)
            is SearchUiEvent.ClickHistory -> clickHistory(event.keyword)
            SearchUiEvent.ClearHistory -> clearHistory()
            is SearchUiEvent.LoadMore -> loadMore(event.tab)
            is SearchUiEvent.Retry -> retry(event.tab)
            is SearchUiEvent.ClickItem -> clickItem(event.item)
        }
    }

    /**
     * The raw text is stored as the query so the field keeps what the user typed; trimming happens
     * only for the blank check and the search.
     */
    private fun onQueryChanged(value: String) {
        val normalized = value.trim()
        debounceJob?.cancel()
        tabSearchJobs.values.forEach { it.cancel() }
        tabSearchJobs.clear()
        val availableTabs = SearchTab.values().toList()
        _uiState.update {
            it.copy(
                query = value,
                selectedTab = if (it.selectedTab in it.tabs) it.selectedTab else SearchTab.All,
                tabs = availableTabs,
                pageStates = defaultSearchPageStates(availableTabs),
                mode = SearchMode.Keyword,
                tagId = null,
                tagName = null,
                initialContentType = null
            )
        }
        // A blank query leaves the cleared state and starts no search.
        if (normalized.isBlank()) return

        // Each keystroke cancels the previous job, so only text left unchanged for 350 ms triggers
        // a search. Because force is false, the search gives way if the tab is already loading a
        // reset.
        debounceJob = viewModelScope.launch {
            delay(350)
            search(_uiState.value.selectedTab, reset = true, force = false)
        }
    }

    /**
     * Submitting does nothing in tag mode; typing leaves tag mode through onQueryChanged first.
     */
    private fun submitSearch() {
        val state = _uiState.value
        if (state.isTagMode) return
        val normalized = state.query.trim()
        if (normalized.isBlank()) return
        debounceJob?.cancel()
        saveHistory(normalized)
        search(state.selectedTab, reset = true, force = true)
    }

    /**
     * A tab is searched only on its first visit with a query or tag. initialized becomes true as
     * soon as a search starts, so later visits keep their results or their running load.
     */
    private fun selectTab(tab: SearchTab) {
        if (_uiState.value.selectedTab == tab) return
        if (tab !in _uiState.value.tabs) return
        _uiState.update { it.copy(selectedTab = tab) }
        val state = _uiState.value
        if (!state.isTagMode && state.query.trim().isBlank()) return
        if (state.pageState(tab).initialized) return
        search(tab, reset = true, force = true)
    }

    /**
     * Same reset as typing, but the trimmed keyword is stored, saved again as history, and
     * searched at once on the All tab with no debounce.
     */
    private fun clickHistory(keyword: String) {
        val normalized = keyword.trim()
        if (normalized.isBlank()) return
        debounceJob?.cancel()
        tabSearchJobs.values.forEach { it.cancel() }
        tabSearchJobs.clear()
        val availableTabs = SearchTab.values().toList()
        _uiState.update {
            it.copy(
                query = normalized,
                selectedTab = SearchTab.All,
                tabs = availableTabs,
                pageStates = defaultSearchPageStates(availableTabs),
                mode = SearchMode.Keyword,
                tagId = null,
                tagName = null,
                initialContentType = null
            )
        }
        saveHistory(normalized)
        search(SearchTab.All, reset = true, force = true)
    }

    private fun clearHistory() {
        viewModelScope.launch {
            historyStore.clear()
        }
    }

    /**
     * search itself rejects load-more when there is no next page or a load is already running.
     */
    private fun loadMore(tab: SearchTab) {
        search(tab, reset = false, force = false)
    }

    /**
     * Retry restarts the tab from page 1, even while a load is marked as running.
     */
    private fun retry(tab: SearchTab) {
        search(tab, reset = true, force = true)
    }

    /**
     * The current keyword, or tag name in tag mode, is saved before the click is handled, whatever
     * the item type.
     */
    private fun clickItem(item: SearchResultUi) {
        val historyKeyword = currentSearchHistoryKeyword()
        if (historyKeyword.isNotBlank()) {
            saveHistory(historyKeyword)
        }
        val target = item.target
        if (target is SearchNavigationTarget.Sound) {
            playSoundFromSearch(item)
            return
        }
        // Only Player targets of type "mix", in any letter case, start playback here; other
        // targets navigate.
        if (target is SearchNavigationTarget.Player && target.type.equals("mix", ignoreCase = true)) {
            launchPresetMixFromSearch(target.id)
            return
        }
        viewModelScope.launch {
            _effect.emit(SearchUiEffect.Navigate(target))
        }
    }

    private fun playSoundFromSearch(item: SearchResultUi) {
        val soundId = item.id
        // Non-positive ids are ignored, and so is a sound whose preview is still loading, going by
        // the loading ids mirrored into the state.
        if (soundId <= 0L) return
        val currentLoadingIds = _uiState.value.loadingSoundIds
        if (soundId in currentLoadingIds) return
        viewModelScope.launch {
            runCatching {
                // Any failure from the preview call becomes a toast with the fallback message.
                soundPreviewManager.playOrToggle(
                    SoundPreviewMeta(
                        soundId = soundId,
                        title = item.title,
                        iconCode = item.iconCode,
                        colorHex = item.colorHex,
                        isEnabled = item.isEnabled
                    )
                )
            }.onFailure { error ->
                _effect.emit(
                    SearchUiEffect.ShowToast(
                        error.toSearchPlaybackToastMessage("播放失败，请稍后重试")
                    )
                )
            }
        }
    }

    private fun launchPresetMixFromSearch(mixId: Long) {
        if (mixId <= 0L) return
        // add returns false when the id is already present, which ends a duplicate launch.
        if (!launchingPresetMixIds.add(mixId)) return
        viewModelScope.launch {
            // 播放前先清空播放页旧错误。
            playbackManager.clearPlaybackError()
            try {
                // Full playback navigates to the player using the id the launcher returns; a
                // preview stays on the search screen.
                when (val launchResult = mixPlaybackLauncher.launchPresetMix(mixId)) {
                    is MixPlaybackLaunchResult.Full -> {
                        _effect.emit(
                            SearchUiEffect.Navigate(
                                SearchNavigationTarget.Player(
                                    type = "mix",
                                    id = launchResult.mixId
                                )
                            )
                        )
                    }

                    is MixPlaybackLaunchResult.Preview -> Unit
                }
            } catch (throwable: Throwable) {
                _effect.emit(
                    SearchUiEffect.ShowToast(
                        throwable.toSearchPlaybackToastMessage("播放失败，请稍后重试")
                    )
                )
            } finally {
                // The id is released after success, failure or cancellation, so the mix can be
                // tapped again.
                launchingPresetMixIds.remove(mixId)
            }
        }
    }

    /**
     * Tag mode prefers the trimmed tag name and falls back to the trimmed query when it is blank
     * or missing.
     */
    private fun currentSearchHistoryKeyword(): String {
        val state = _uiState.value
        if (!state.isTagMode) return state.query.trim()
        return state.tagName?.trim().orEmpty().ifBlank { state.query.trim() }
    }

    /**
     * A message containing one of the four fixed phrases is shown as is; anything else, including
     * a null receiver, goes to RequestErrorMessageResolver with the given default.
     */
    private fun Throwable?.toSearchPlaybackToastMessage(defaultMessage: String): String {
        val rawMessage = this?.message?.trim().orEmpty()
        return when {
            rawMessage.contains("当前无网络") -> rawMessage
            rawMessage.contains("尚未缓存") -> rawMessage
            rawMessage.contains("缓存文件已失效") -> rawMessage
            rawMessage.contains("资源暂不可用") -> rawMessage
            else -> RequestErrorMessageResolver.resolve(this, defaultMessage)
        }
    }

    /**
     * The write is launched and not awaited; the histories collector in init brings the change
     * into the state.
     */
    private fun saveHistory(keyword: String) {
        viewModelScope.launch {
            historyStore.add(keyword)
        }
    }

    /**
     * Works on one state snapshot, so keyword, mode, tag id and page state all come from the same
     * moment.
     */
    private fun search(tab: SearchTab, reset: Boolean, force: Boolean) {
        val state = _uiState.value
        val keyword = state.query.trim()
        val pageState = state.pageState(tab)
        val isTagMode = state.isTagMode
        val tagId = state.tagId
        if (!isTagMode && keyword.isBlank()) return
        if (isTagMode && (tagId == null || tagId <= 0L)) return
        // Load-more needs a next page and no load of either kind in flight on that tab.
        if (!reset && (!pageState.hasMore || pageState.loading || pageState.loadingMore)) return
        // A reset proceeds during a reset load only when forced.
        if (reset && pageState.loading && !force) return

        // For example pageNum 2 loads page 3; a reset always loads page 1.
        val targetPageNum = if (reset) 1 else pageState.pageNum + 1
        val pageSize = pageState.pageSize
        // The token is taken before the request so the response can be checked against the state
        // as it is when it arrives.
        val requestToken = buildRequestToken(state, tab)

        if (reset) {
            // The tab's previous job is cancelled only on reset; load-more replaces the map entry
            // without cancelling.
            tabSearchJobs[tab]?.cancel()
        }

        tabSearchJobs[tab] = viewModelScope.launch {
            updateTabState(tab) {
                // A reset clears the items and sets pageNum to 0 so the tab starts empty while
                // loading; load-more keeps the items shown.
                if (reset) {
                    it.copy(
                        loading = true,
                        loadingMore = false,
                        errorMessage = null,
                        pageNum = 0,
                        hasMore = true,
                        initialized = true,
                        items = emptyList()
                    )
                } else {
                    it.copy(loadingMore = true, errorMessage = null, initialized = true)
                }
            }

            val result = if (isTagMode) {
                // The guard above returns whenever tag mode has a null or non-positive tag id.
                searchTagPage(tab, tagId!!, targetPageNum, pageSize)
            } else {
                repository.search(
                    keyword = keyword,
                    tab = tab.code,
                    pageNum = targetPageNum,
                    pageSize = pageSize
                ).map { page ->
                    PageResultUi(
                        total = page.total,
                        pages = page.pages,
                        records = page.records.map { it.toSearchResultUi() }
                    )
                }
            }

            result.onSuccess { pageResult ->
                val latestToken = buildRequestToken(_uiState.value, tab)
                if (latestToken != requestToken) return@onSuccess

                val latestPageState = _uiState.value.pageState(tab)
                val mergedRecords = if (reset) {
                    pageResult.records
                } else {
                    (latestPageState.items + pageResult.records).distinctBy { it.stableKey }
                }

                // For example total 45 and 3 pages: after page 2 with 40 items, 40 < 45 and 2 < 3
                // give true; after page 3 with 45 items both checks fail.
                val nextHasMore = mergedRecords.size < pageResult.total && targetPageNum < pageResult.pages
                updateTabState(tab) {
                    it.copy(
                        loading = false,
                        loadingMore = false,
                        errorMessage = null,
                        items = mergedRecords,
                        pageNum = targetPageNum,
                        hasMore = nextHasMore,
                        initialized = true
                    )
                }
            }.onFailure { throwable ->
                val latestToken = buildRequestToken(_uiState.value, tab)
                if (latestToken != requestToken) return@onFailure

                // Null or blank error messages are replaced with the fallback text.
                val message = throwable.message.takeUnless { it.isNullOrBlank() } ?: "搜索失败，请稍后重试"
                updateTabState(tab) {
                    it.copy(
                        loading = false,
                        loadingMore = false,
                        errorMessage = message,
                        initialized = true
                    )
                }
                // The error shows as a toast and is also kept in the tab's errorMessage for a
                // retry view.
                _effect.emit(SearchUiEffect.ShowToast(message))
            }
        }
    }

    /**
     * 按标签分页查询关联资源，并转换为搜索结果模型。
     */
    private suspend fun searchTagPage(
        tab: SearchTab,
        tagId: Long,
        pageNum: Int,
        pageSize: Int
    ): Result<PageResultUi> {
        // Chooses the tag query by tab, and maps each page to the same PageResultUi shape the
        // keyword search uses.
        return when (tab) {
            SearchTab.CombinationSound -> repository.searchCombinationByTag(
                tagId = tagId,
                pageNum = pageNum,
                pageSize = pageSize
            ).map { page ->
                PageResultUi(
                    total = page.total,
                    pages = page.pages,
                    records = page.records.map { it.toSearchResultUi() }
                )
            }

            SearchTab.Meditation,
            SearchTab.Story -> repository.searchContentByTag(
                tagId = tagId,
                contentType = tab.toTagContentType(),
                pageNum = pageNum,
                pageSize = pageSize
            ).map { page ->
                PageResultUi(
                    total = page.total,
                    pages = page.pages,
                    records = page.records.map { it.toSearchResultUi() }
                )
            }

            // Both sources are read for the same page number; if either fails, the whole page
            // fails. The totals add up, pages takes the larger count, and combination records come
            // before content records before deduplication.
            SearchTab.All -> runCatching {
                val contentPage = repository.searchContentByTag(
                    tagId = tagId,
                    contentType = null,
                    pageNum = pageNum,
                    pageSize = pageSize
                ).getOrThrow()
                val combinationPage = repository.searchCombinationByTag(
                    tagId = tagId,
                    pageNum = pageNum,
                    pageSize = pageSize
                ).getOrThrow()
                PageResultUi(
                    total = contentPage.total + combinationPage.total,
                    pages = maxOf(contentPage.pages, combinationPage.pages),
                    records = (combinationPage.records.map { it.toSearchResultUi() } +
                        contentPage.records.map { it.toSearchResultUi() })
                        .distinctBy { it.stableKey }
                )
            }

            // These tabs have no tag query, so they get an empty page; its hasMore is false
            // because 0 < 0 fails.
            SearchTab.Sound,
            SearchTab.Breathing -> Result.success(
                PageResultUi(
                    total = 0L,
                    pages = 0L,
                    records = emptyList()
                )
            )
        }
    }

    /**
     * Including the tab code keeps responses for different tabs apart, and tag mode also compares
     * the tag name.
     */
    private fun buildRequestToken(state: SearchUiState, tab: SearchTab): String {
        // 请求令牌区分标签搜索和关键词搜索。
        return if (state.isTagMode) {
            "tag:${state.tagId}:${state.tagName}:${tab.code}"
        } else {
            "keyword:${state.query.trim()}:${tab.code}"
        }
    }

    private fun updateTabState(
        tab: SearchTab,
        transform: (SearchTabPageState) -> SearchTabPageState
    ) {
        // The transform runs inside update on the latest page state, and it is written into a
        // copied map so the new state never shares a mutable map with the old one.
        _uiState.update { current ->
            val currentPageState = current.pageState(tab)
            val mutablePageStates = current.pageStates.toMutableMap()
            mutablePageStates[tab] = transform(currentPageState)
            current.copy(pageStates = mutablePageStates)
        }
    }

    /**
     * Common page shape for keyword and tag results; total and pages are Long, and search compares
     * them with the record count and the page number.
     */
    private data class PageResultUi(
        val total: Long,
        val pages: Long,
        val records: List<SearchResultUi>
    )
}
