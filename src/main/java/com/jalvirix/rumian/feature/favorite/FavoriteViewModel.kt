/*
 * Backs the favorites screen by keeping a FavoriteUiState flow built from the signed-in user's
 * locally cached favorites, refreshing that cache from the server on enter, and sending one-shot
 * effects such as toasts and login navigation. Two collectors started in init read the shared
 * AudioPlaybackManager state: one remembers the latest playback error, and the other mirrors which
 * favorite is playing for list highlighting. Play actions go through
 * runPlayActionWithInlineLoading, which marks one row as loading, starts playback and waits for
 * the player to react. Its failures become a toast, a login redirect, or the removal of a favorite
 * whose content the server reports as gone. In this class only the cache collector writes items,
 * so a sync reaches the screen by way of the cache.
 */
package com.jalvirix.rumian.feature.favorite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.database.entity.FavoriteCacheEntity
import com.jalvirix.rumian.core.network.ApiBusinessException
import com.jalvirix.rumian.core.network.NetworkStatusProvider
import com.jalvirix.rumian.core.network.RequestErrorCategory
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

@HiltViewModel
class FavoriteViewModel @Inject constructor(
    private val favoriteRepository: FavoriteRepository,
    internal val userSessionManager: UserSessionManager,
    private val networkStatusProvider: NetworkStatusProvider,
    internal val contentPlaybackLauncher: ContentPlaybackLauncher,
    internal val mixPlaybackLauncher: MixPlaybackLauncher,
    internal val playback: AudioPlaybackManager
) : ViewModel() {

    /**
     * Every change goes through update, so the two playback collectors, the cache collector and
     * the load coroutine each change their own fields without overwriting the others.
     */
    internal val _uiState = MutableStateFlow(FavoriteUiState())
    val uiState: StateFlow<FavoriteUiState> = _uiState.asStateFlow()

    /**
     * With no replay, an effect emitted while the screen is not collecting is dropped. The
     * one-slot buffer lets an emit return without waiting for a slow collector, as long as the
     * slot is free.
     */
    internal val _effect = MutableSharedFlow<FavoriteUiEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<FavoriteUiEffect> = _effect.asSharedFlow()

    /**
     * Held so that a new OnEnter cancels an unfinished load before starting another.
     */
    private var loadFavoritesJob: Job? = null
    /**
     * Collector of the cache for observedUserId, replaced when the user id changes.
     */
    private var observeFavoritesJob: Job? = null
    /**
     * User whose cache is being collected; it lets repeated loads for the same user keep the
     * existing collector.
     */
    private var observedUserId: Long? = null
    /**
     * Latest non-blank playback error, updated by observePlaybackErrors and also overwritten with
     * this class's own messages when a launch times out or a favorite is purged; null means no
     * error is known.
     */
    internal var lastPlaybackErrorMessage: String? = null

    /**
     * Both collectors start at construction, so the highlight fields and the last error are
     * current before the first event arrives.
     */
    init {
        observePlaybackErrors()
        observeCurrentPlayingState()
    }

    fun onEvent(event: FavoriteUiEvent) {
        when (event) {
            // OnEnter may arrive many times, and each one restarts the load.
            FavoriteUiEvent.OnEnter -> loadFavorites()
            is FavoriteUiEvent.OnSelectCategory -> {
                _uiState.update { it.copy(selectedCategory = event.category) }
            }
            is FavoriteUiEvent.OnClickItem -> handleClickItem(event.item)
        }
    }

    private fun observePlaybackErrors() {
        // 持续观察播放错误信息。
        viewModelScope.launch {
            // Trimming and turning null into an empty string make null, empty and whitespace-only
            // errors compare equal, so distinctUntilChanged skips them as repeats; an error that
            // turns blank sets the field back to null.
            playback.state
                .map { it.errorMessage?.trim().orEmpty() }
                .distinctUntilChanged()
                .collect { errorMessage ->
                    lastPlaybackErrorMessage = errorMessage.takeIf { it.isNotBlank() }
                }
        }
    }

    private fun observeCurrentPlayingState() {
        // 观察全局播放状态，用于列表播放高亮。
        viewModelScope.launch {
            // Because the snapshot is a data class, distinctUntilChanged lets the UI state change
            // only when the playing target or isAnyPlaying changes, not on other changes in the
            // playback state.
            playback.state
                .map { it.toPlayingSnapshot() }
                .distinctUntilChanged()
                .collect { snapshot ->
                    _uiState.update {
                        // 同步“当前播放项 + 是否正在播放”。
                        it.copy(
                            currentPlayingTargetType = snapshot.targetType,
                            currentPlayingTargetId = snapshot.targetId,
                            currentPlayingContentType = snapshot.contentType,
                            isAnyPlaying = snapshot.isAnyPlaying
                        )
                    }
                }
        }
    }

    private fun handleClickItem(item: FavoriteItemUi) {
        // Each target type has its own play or navigation path in HandleClickItemBlock.
        viewModelScope.launch { HandleClickItemBlock(item, this@FavoriteViewModel)() }
    }

    /**
     * Runs launch with the row marked as loading, then waits up to PLAY_START_TIMEOUT_MS for a
     * sign that the player reacted: loading started, the error text differs from before, or
     * isPlaying reports success against the launch event id captured before the call. If no such
     * sign appears, the unavailable message is set and toasted, and thrown failures go to
     * emitPlayFailure.
     */
    internal suspend fun runPlayActionWithInlineLoading(
        item: FavoriteItemUi,
        isPlaying: (PlaybackUiState, Long) -> Boolean,
        launch: suspend () -> Unit
    ) {
        // Drops the tap while another play action is in progress, so only one row at a time shows
        // the inline loader.
        if (_uiState.value.isActionLoading) {
            return
        }
        // The snapshot is taken before launch so the wait can tell new changes from old ones: an
        // error that was already showing does not count as a reaction, and isPlaying gets the old
        // launch event id to compare against.
        val beforeState = playback.state.value
        val beforeLaunchEventId = beforeState.playbackLaunchEventId
        val beforeError = beforeState.errorMessage?.trim().orEmpty()
        // Cleared so that an error from an earlier attempt is not read as this attempt's result.
        lastPlaybackErrorMessage = null

        setActionLoading(item)
        try {
            launch()
            // first() always yields a state, so null here means only a timeout. For example, if
            // the state never matches within 8000 ms, launched is false.
            val launched = withTimeoutOrNull(PLAY_START_TIMEOUT_MS) {
                playback.state
                    .filter { state ->
                        state.isPlaybackLoading ||
                            state.errorMessage?.trim().orEmpty() != beforeError ||
                            isPlaying(state, beforeLaunchEventId)
                    }
                    .first()
            } != null
            if (!launched) {
                lastPlaybackErrorMessage = MSG_AUDIO_RESOURCE_UNAVAILABLE
                _effect.emit(FavoriteUiEffect.ShowToast(MSG_AUDIO_RESOURCE_UNAVAILABLE))
            }
        } catch (cancellation: CancellationException) {
            // Rethrown so that cancelling the coroutine is not reported as a play failure by the
            // Throwable branch below.
            throw cancellation
        } catch (throwable: Throwable) {
            emitPlayFailure(item, throwable)
        } finally {
            // Placed in finally so the row's loader is cleared after success, timeout, failure and
            // cancellation alike.
            clearActionLoading()
        }
    }

    /**
     * Records the loading row by the same target type, id and content type triple that
     * purgeInvalidFavorite uses to identify a favorite.
     */
    private fun setActionLoading(item: FavoriteItemUi) {
        _uiState.update { state ->
            state.copy(
                isActionLoading = true,
                actionLoadingTargetType = item.targetType,
                actionLoadingTargetId = item.targetId,
                actionLoadingContentType = item.contentType
            )
        }
    }

    internal fun clearActionLoading() {
        _uiState.update { state ->
            state.copy(
                isActionLoading = false,
                actionLoadingTargetType = null,
                actionLoadingTargetId = null,
                actionLoadingContentType = null
            )
        }
    }

    /**
     * Picks one of three outcomes. Content gone from the server removes the favorite. A resolved
     * message equal to the re-login text navigates to login. Anything else shows the resolved
     * message as a toast, with MSG_AUDIO_RESOURCE_UNAVAILABLE passed as the default.
     */
    private suspend fun emitPlayFailure(item: FavoriteItemUi, throwable: Throwable) {
        if (isContentGoneFromServer(throwable)) {
            purgeInvalidFavorite(item)
            return
        }

        val errorResult = RequestErrorMessageResolver.resolveResult(
            throwable = throwable,
            defaultMessage = MSG_AUDIO_RESOURCE_UNAVAILABLE
        )
        // This is an exact text match, so a message that differs in any character takes the toast
        // branch instead.
        if (errorResult.message == "请重新登录") {
            _effect.emit(FavoriteUiEffect.NavigateToLogin)
            return
        }
        _effect.emit(FavoriteUiEffect.ShowToast(errorResult.message))
    }

    /**
     * Without a signed-in user with a positive id, the repository call is skipped, but the removal
     * message is still toasted and stored.
     */
    private suspend fun purgeInvalidFavorite(item: FavoriteItemUi) {
        val session = userSessionManager.sessionFlow.first()
        if (session.isLoggedIn && session.userId > 0L) {
            favoriteRepository.purgeInvalidFavorite(
                userId = session.userId,
                targetType = item.targetType,
                targetId = item.targetId,
                contentType = item.contentType
            )
        }
        lastPlaybackErrorMessage = MSG_CONTENT_REMOVED_FROM_FAVORITES
        _effect.emit(FavoriteUiEffect.ShowToast(MSG_CONTENT_REMOVED_FROM_FAVORITES))
    }

    /**
     * Walks the throwable and its cause chain, and any link that qualifies marks the whole failure
     * as gone. An ApiBusinessException qualifies by CONTENT_GONE_CODE or by the wider keyword set
     * that adds the does-not-exist phrase; other exceptions qualify only through the explicit
     * deleted, taken-down or invalid phrases. For example, an IOException wrapping
     * ApiBusinessException(code 410) gives true.
     */
    private fun isContentGoneFromServer(throwable: Throwable): Boolean {
        return generateSequence(throwable) { it.cause }
            .any { cause ->
                val message = cause.message.orEmpty()
                (cause is ApiBusinessException && cause.code == CONTENT_GONE_CODE) ||
                    (cause is ApiBusinessException && message.hasServerGoneKeyword()) ||
                    message.hasExplicitGoneKeyword()
            }
    }

    /**
     * The wider set, applied only to ApiBusinessException messages.
     */
    private fun String.hasServerGoneKeyword(): Boolean {
        return contains("不存在") || hasExplicitGoneKeyword()
    }

    private fun String.hasExplicitGoneKeyword(): Boolean {
        return contains("已删除") ||
            contains("已下架") ||
            contains("已失效") ||
            contains("内容失效") ||
            contains("资源失效")
    }

    /**
     * Cancels any running load, then, for a signed-in user, starts the cache collector, sets a
     * first-load or refresh indicator, and syncs with the server unless offline. The indicator
     * depends on whether items exist: an empty list shows first loading with hasListReady false,
     * which keeps the cache collector from showing an empty view mid-load, while a filled list
     * shows a refresh.
     */
    private fun loadFavorites() {
        loadFavoritesJob?.cancel()
        loadFavoritesJob = viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            // A missing session or a non-positive id sends the user to login and leaves the state
            // untouched.
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(FavoriteUiEffect.NavigateToLogin)
                return@launch
            }
            startObserveCachedFavorites(session.userId)
            val shouldShowProcessing = _uiState.value.items.isEmpty()
            _uiState.update {
                it.copy(
                    isFirstLoading = shouldShowProcessing,
                    isRefreshing = !shouldShowProcessing,
                    hasListReady = !shouldShowProcessing,
                    emptyType = null
                )
            }

            // 当前无网络时，不尝试接口请求，立即进入“网络错误”视图。
            if (!networkStatusProvider.isConnected()) {
                // When offline, the network error view appears only if nothing is shown; a filled
                // list stays visible with no empty type.
                _uiState.update { state ->
                    state.copy(
                        isFirstLoading = false,
                        isRefreshing = false,
                        hasListReady = true,
                        emptyType = if (state.items.isEmpty()) FavoriteEmptyType.NETWORK_ERROR else null
                    )
                }
                return@launch
            }

            // The sync writes into the cache. Its result only drives the empty and error decisions
            // below, while items arrive through the cache collector.
            val syncResult = favoriteRepository.syncFavorites(session.userId, null)
            syncResult
                .onSuccess {
                    // 接口成功并落库后再切换空态判定，避免首次进入误显示“暂无收藏”。
                    val cacheItems = waitForCacheItemsIfNeeded(session.userId)
                    // A fresh cache write can lag behind the sync result, so with an empty list
                    // the code waits briefly for the cache. For example, if the cache fills within
                    // 300 ms, showEmpty is false; if it is still empty after 300 ms, the view is
                    // NO_DATA.
                    val showEmpty = _uiState.value.items.isEmpty() && cacheItems.isEmpty()
                    _uiState.update { state ->
                        state.copy(
                            isFirstLoading = false,
                            isRefreshing = false,
                            hasListReady = true,
                            emptyType = if (showEmpty) FavoriteEmptyType.NO_DATA else null
                        )
                    }
                }
                .onFailure { throwable ->
                    val currentEmpty = _uiState.value.items.isEmpty()
                    // Connectivity is checked again after the failure, so a connection lost during
                    // the request shows the network view whatever the error says; otherwise the
                    // resolver's category picks the view.
                    val emptyType = if (!networkStatusProvider.isConnected()) {
                        FavoriteEmptyType.NETWORK_ERROR
                    } else {
                        val errorResult = RequestErrorMessageResolver.resolveResult(
                            throwable = throwable,
                            defaultMessage = "加载我的喜欢失败"
                        )
                        errorResult.category.toFavoriteEmptyType()
                    }
                    // As in the offline case, a failure replaces the list with an error view only
                    // when there was nothing to show.
                    _uiState.update { state ->
                        state.copy(
                            isFirstLoading = false,
                            isRefreshing = false,
                            hasListReady = true,
                            emptyType = if (currentEmpty) emptyType else null
                        )
                    }
                }
        }
    }

    /**
     * Returns an empty list at once when items already exist, since the caller then ignores the
     * result. Otherwise it returns the first non-empty cache emission within
     * LIST_SETTLE_TIMEOUT_MS, or an empty list on timeout.
     */
    private suspend fun waitForCacheItemsIfNeeded(
        userId: Long
    ): List<FavoriteCacheEntity> {
        if (_uiState.value.items.isNotEmpty()) {
            return emptyList()
        }
        return withTimeoutOrNull(LIST_SETTLE_TIMEOUT_MS) {
            favoriteRepository.observeCachedFavorites(userId)
                .first { cacheItems -> cacheItems.isNotEmpty() }
        } ?: emptyList()
    }

    /**
     * A repeat call for the same id keeps the running collector. A different id cancels the old
     * collector first, so the previous user's cache stops feeding the list.
     */
    private fun startObserveCachedFavorites(userId: Long) {
        if (observedUserId == userId) {
            return
        }
        observedUserId = userId
        observeFavoritesJob?.cancel()
        // 这里只监听本地缓存。
        observeFavoritesJob = viewModelScope.launch {
            favoriteRepository.observeCachedFavorites(userId)
                .collect { cacheItems ->
                    val mappedItems = cacheItems.map { it.toFavoriteItemUi() }
                    _uiState.update { state ->
                        val emptyType = if (state.hasListReady && mappedItems.isEmpty()) {
                            state.emptyType ?: FavoriteEmptyType.NO_DATA
                        } else {
                            null
                        }
                        state.copy(
                            items = mappedItems,
                            emptyType = emptyType
                        )
                    }
                }
        }
    }

    /**
     * SERVER and OTHER both map to the maintenance view; only NETWORK gets the network view.
     */
    private fun RequestErrorCategory.toFavoriteEmptyType(): FavoriteEmptyType {
        return when (this) {
            RequestErrorCategory.NETWORK -> FavoriteEmptyType.NETWORK_ERROR
            RequestErrorCategory.SERVER -> FavoriteEmptyType.SERVER_MAINTENANCE
            RequestErrorCategory.OTHER -> FavoriteEmptyType.SERVER_MAINTENANCE
        }
    }

    /**
     * Normalises nullable cached fields for display: text is trimmed, a blank title gets a
     * placeholder, a null favoriteId becomes 0, subtitle and color come from target and content
     * type, and tag is always null.
     */
    internal fun FavoriteCacheEntity.toFavoriteItemUi(): FavoriteItemUi {
        val safeTitle = title?.trim().orEmpty().ifBlank { "未命名内容" }
        return FavoriteItemUi(
            favoriteId = favoriteId ?: 0L,
            targetType = targetType,
            targetId = targetId,
            contentType = contentType,
            title = safeTitle,
            subtitle = buildSubtitle(this),
            coverUrl = cover?.trim().orEmpty(),
            tag = null,
            colorHex = buildColor(targetType, contentType),
            backgroundColor = backgroundColor?.trim(),
            sound1IconCode = iconCode1?.trim(),
            sound2IconCode = iconCode2?.trim(),
            sound3IconCode = iconCode3?.trim(),
            sound1Name = soundName1?.trim(),
            sound2Name = soundName2?.trim(),
            sound3Name = soundName3?.trim()
        )
    }

    /**
     * Both combination types get no subtitle and the two collection types get fixed labels. Single
     * audio uses its trimmed brief, falling back to a collection label for content types 1 and 2
     * when the brief is blank. For example, targetType 4, contentType 2 and brief "  " give the
     * story collection label.
     */
    private fun buildSubtitle(cache: FavoriteCacheEntity): String {
        val safeBrief = cache.brief?.trim().orEmpty()
        return when (cache.targetType) {
            TARGET_TYPE_COMBINATION_SOUND -> ""
            TARGET_TYPE_MEDITATION -> "冥想合集"
            TARGET_TYPE_STORY -> "故事合集"
            TARGET_TYPE_AUDIO -> {
                when (cache.contentType) {
                    1 -> if (safeBrief.isBlank()) "冥想合集" else safeBrief
                    2 -> if (safeBrief.isBlank()) "故事合集" else safeBrief
                    else -> safeBrief
                }
            }
            TARGET_TYPE_USER_COMBINATION_SOUND -> ""
            else -> safeBrief
        }
    }

    /**
     * Colors follow the same target and content type split as buildSubtitle, and unmatched cases
     * share the combination-sound color.
     */
    private fun buildColor(targetType: Int, contentType: Int?): String {
        return when (targetType) {
            TARGET_TYPE_COMBINATION_SOUND -> "#7F8A88"
            TARGET_TYPE_MEDITATION -> "#8B7AA8"
            TARGET_TYPE_STORY -> "#5F7C99"
            TARGET_TYPE_AUDIO -> {
                when (contentType) {
                    1 -> "#A57B5B"
                    2 -> "#4F6B7A"
                    else -> "#7F8A88"
                }
            }
            TARGET_TYPE_USER_COMBINATION_SOUND -> "#6FA3FF"
            else -> "#7F8A88"
        }
    }

    /**
     * Holds only the fields that drive list highlighting, so distinctUntilChanged compares just
     * these.
     */
    internal data class PlayingSnapshot(
        val targetType: Int?,
        val targetId: Long?,
        val contentType: Int?,
        val isAnyPlaying: Boolean
    )

    /**
     * Maps player state into the favorites' own target scheme. Meditation or story content with an
     * id becomes TARGET_TYPE_AUDIO with content type 1 or 2, and is checked before a preset mix,
     * which keeps its own target type and id. Anything else gives an empty snapshot with
     * isAnyPlaying forced to false, so no row is highlighted.
     */
    internal fun PlaybackUiState.toPlayingSnapshot(): PlayingSnapshot {
        // 冥想/故事优先按 contentId 识别；组合声按 presetMix 标识识别。
        if (contentType == ContentType.MEDITATION && contentId != null) {
            return PlayingSnapshot(
                targetType = TARGET_TYPE_AUDIO,
                targetId = contentId,
                contentType = 1,
                isAnyPlaying = isAnyPlaying
            )
        }
        if (contentType == ContentType.STORY && contentId != null) {
            return PlayingSnapshot(
                targetType = TARGET_TYPE_AUDIO,
                targetId = contentId,
                contentType = 2,
                isAnyPlaying = isAnyPlaying
            )
        }
        if (presetMixId != null && presetMixTargetType != null) {
            return PlayingSnapshot(
                targetType = presetMixTargetType,
                targetId = presetMixId,
                contentType = null,
                isAnyPlaying = isAnyPlaying
            )
        }
        return PlayingSnapshot(null, null, null, false)
    }

    override fun onCleared() {
        super.onCleared()
        loadFavoritesJob?.cancel()
        observeFavoritesJob?.cancel()
    }

    companion object {
        private const val TARGET_TYPE_COMBINATION_SOUND = 1
        private const val TARGET_TYPE_MEDITATION = 2
        private const val TARGET_TYPE_STORY = 3
        private const val TARGET_TYPE_AUDIO = 4
        private const val TARGET_TYPE_USER_COMBINATION_SOUND = 5

        /**
         * Upper bound on how long a play action waits for the player to react.
         */
        private const val PLAY_START_TIMEOUT_MS = 8000L
        /**
         * Short grace period for the cache to emit after a successful sync on an empty list.
         */
        private const val LIST_SETTLE_TIMEOUT_MS = 300L

        /**
         * Business error code that marks content as gone when found on an ApiBusinessException
         * anywhere in the cause chain.
         */
        private const val CONTENT_GONE_CODE = 410

        private const val MSG_AUDIO_RESOURCE_UNAVAILABLE = "当前音频暂不可用"
        private const val MSG_CONTENT_REMOVED_FROM_FAVORITES = "内容已下架，已从喜欢中移除"
    }
}
