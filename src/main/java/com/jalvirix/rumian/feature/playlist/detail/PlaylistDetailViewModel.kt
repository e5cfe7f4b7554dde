/*
 * Backs a playlist detail screen by showing the playlist's items from a local cache flow,
 * refreshing them from the repository, and running a per-item action sheet for favoriting, adding
 * to another playlist, removing and opening content detail. All screen state sits in one
 * MutableStateFlow that onEvent handlers change, while toasts and navigation go out once each
 * through a SharedFlow. Two collectors started in init watch the shared playback state: one turns
 * new player errors into toasts, and the other maps the current track to an item identity so the
 * list can mark what is playing. setPlaylistId must run before OnEnter, because loadDetail reads
 * currentPlaylistId and rejects values of zero or below. The cache observers are keyed by user, or
 * by user and playlist, and restart only when that key changes.
 */
package com.jalvirix.rumian.feature.playlist.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.model.ContentType
import com.jalvirix.rumian.capability.playback.model.PlaybackUiState
import com.jalvirix.rumian.core.database.entity.PlaylistCacheEntity
import com.jalvirix.rumian.core.database.entity.PlaylistDetailCacheEntity
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.network.dto.PlaylistItemDto
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository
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
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

@HiltViewModel
class PlaylistDetailViewModel @Inject constructor(
    private val playlistRepository: PlaylistRepository,
    private val favoriteRepository: FavoriteRepository,
    internal val userSessionManager: UserSessionManager,
    internal val contentPlaybackLauncher: ContentPlaybackLauncher,
    internal val mixPlaybackLauncher: MixPlaybackLauncher,
    internal val playback: AudioPlaybackManager
) : ViewModel() {

    /**
     * The three numbering schemes differ for the same kind of content. A user combination is item
     * type 2 in list rows but target type 5 both in PlaybackUiState.presetMixTargetType and for
     * favorites. An audio item is item type 3 but favorite target type 4.
     */
    companion object {
        private const val PAGE_NUM = 1
        private const val PAGE_SIZE = 50

        private const val ITEM_TYPE_COMBINATION = 1
        private const val ITEM_TYPE_USER_COMBINATION = 2
        private const val ITEM_TYPE_AUDIO = 3

        private const val PLAYBACK_TARGET_TYPE_COMBINATION = 1
        private const val PLAYBACK_TARGET_TYPE_USER_COMBINATION = 5

        private const val FAVORITE_TARGET_TYPE_COMBINATION = 1
        private const val FAVORITE_TARGET_TYPE_AUDIO = 4
        private const val FAVORITE_TARGET_TYPE_USER_COMBINATION = 5

        private const val AUDIO_CONTENT_TYPE_MEDITATION = 1
        private const val AUDIO_CONTENT_TYPE_STORY = 2

        /**
         * Upper bound on how long runPlayActionWithInlineLoading waits for the player to report
         * that the launch started before it shows the unavailable toast.
         */
        private const val PLAY_START_TIMEOUT_MS = 8_000L

        /**
         * Toast text shown on that timeout, and also when a caught error has a blank message.
         */
        private const val MSG_AUDIO_RESOURCE_UNAVAILABLE = "当前音频暂不可用"
    }

    /**
     * Set only by setPlaylistId, and 0 means unset. loadDetail refuses values of zero or below,
     * and addSelectedItemToPlaylist compares against it to reject adding an item to the playlist
     * it already belongs to.
     */
    internal var currentPlaylistId: Long = 0L
    /**
     * This and observePlaylistChoicesJob let startObservePlaylistChoices skip a restart when the
     * same user is already being observed.
     */
    private var observedPlaylistUserId: Long? = null
    private var observePlaylistChoicesJob: Job? = null
    private var observeDetailJob: Job? = null
    /**
     * Holds the "userId-playlistId" key of the running detail cache observer; observeDetailJob is
     * the matching job.
     */
    private var observedDetailKey: String? = null

    /**
     * Some writers use value = copy and others use update {}. The update form re-applies its
     * lambda if another writer changed the state in between, which matters for the collectors that
     * run concurrently with event handlers.
     */
    internal val _uiState = MutableStateFlow(PlaylistDetailUiState())
    val uiState: StateFlow<PlaylistDetailUiState> = _uiState.asStateFlow()

    /**
     * 一次性副作用流。
     */
    internal val _effect = MutableSharedFlow<PlaylistDetailUiEffect>(extraBufferCapacity = 1)
    /**
     * With no replay, any effect emitted while nothing collects effect is dropped. The one-slot
     * buffer lets an emit return without waiting for a collector that is still handling the
     * previous effect.
     */
    val effect: SharedFlow<PlaylistDetailUiEffect> = _effect.asSharedFlow()

    /**
     * 最近一次已提示的播放错误信息。
     */
    internal var lastPlaybackErrorMessage: String? = null

    /**
     * Both collectors live in viewModelScope for the whole ViewModel lifetime, independent of
     * OnEnter, so playback errors and the playing marker update even before any detail has loaded.
     */
    init {
        observePlaybackErrors()
        observeCurrentPlayingState()
    }

    /**
     * Only records the id. Loading and observing start later, on OnEnter.
     */
    fun setPlaylistId(playlistId: Long) {
        currentPlaylistId = playlistId
        _uiState.value = _uiState.value.copy(playlistId = playlistId)
    }

    /**
     * Sheet dismissals change state synchronously. Every other branch calls a helper that reads
     * state first and usually launches a coroutine.
     */
    fun onEvent(event: PlaylistDetailUiEvent) {
        when (event) {
            PlaylistDetailUiEvent.OnEnter -> {
                loadDetail()
            }

            is PlaylistDetailUiEvent.OnClickItem -> {
                handleClickItem(event.item)
            }

            is PlaylistDetailUiEvent.OnClickMore -> {
                openMoreSheet(event.item)
            }

            PlaylistDetailUiEvent.OnDismissMoreSheet -> {
                _uiState.value = _uiState.value.copy(moreSheetVisible = false)
            }

            PlaylistDetailUiEvent.OnToggleFavoriteFromSheet -> {
                toggleFavoriteFromSheet()
            }

            PlaylistDetailUiEvent.OnShowAddToPlaylistSheet -> {
                showAddToPlaylistSheet()
            }

            // Also clears addingPlaylistId, so reopening the sheet does not show a row still
            // marked as in progress.
            PlaylistDetailUiEvent.OnDismissAddToPlaylistSheet -> {
                _uiState.value = _uiState.value.copy(
                    addToPlaylistSheetVisible = false,
                    addingPlaylistId = null
                )
            }

            is PlaylistDetailUiEvent.OnAddToPlaylist -> {
                addSelectedItemToPlaylist(event.playlistId)
            }

            PlaylistDetailUiEvent.OnRemoveSelectedFromPlaylist -> {
                removeSelectedFromPlaylist()
            }

            PlaylistDetailUiEvent.OnViewContentCollection -> {
                viewSelectedContentCollection()
            }
        }
    }

    /**
     * 监听播放器错误信息并提示。
     */
    private fun observePlaybackErrors() {
        viewModelScope.launch {
            playback.state
                .map { it.errorMessage?.trim().orEmpty() }
                // 仅在错误发生变化时提示，避免重复 Toast。
                .distinctUntilChanged()
                .collect { message ->
                    // 跳过空错误与已提示过的错误
                    val trimmed = message.trim()
                    // lastPlaybackErrorMessage is shared with runPlayActionWithInlineLoading. That
                    // method resets it to null before each play attempt, so the same error text
                    // can toast again for a new attempt, and it sets it when it toasts, so this
                    // collector does not toast the same text a second time.
                    if (trimmed.isBlank() || trimmed == lastPlaybackErrorMessage) return@collect
                    lastPlaybackErrorMessage = trimmed
                    _effect.emit(PlaylistDetailUiEffect.ShowToast(trimmed))
                }
        }
    }

    /**
     * 监听当前播放内容，用于刷新“正在播放”状态。
     *
     * 这里只比较“当前内容身份”与播放状态。
     */
    private fun observeCurrentPlayingState() {
        viewModelScope.launch {
            // The snapshot is a data class, so distinctUntilChanged compares its four fields.
            // Changes to any other PlaybackUiState field map to an equal snapshot and cause no UI
            // update.
            playback.state
                .map { it.toPlaylistPlayingSnapshot() }
                .distinctUntilChanged()
                .collect { snapshot ->
                    _uiState.update { current ->
                        current.copy(
                            currentPlayingItemType = snapshot.itemType,
                            currentPlayingItemId = snapshot.itemId,
                            currentPlayingContentType = snapshot.contentType,
                            isAnyPlaying = snapshot.isAnyPlaying
                        )
                    }
                }
        }
    }

    /**
     * 触发播放后，在当前列表项内显示 Loading，并按事件号等待本次播放结果。
     */
    internal suspend fun runPlayActionWithInlineLoading(
        item: PlaylistDetailItemUi,
        taskStartedPredicate: (PlaybackUiState, Long) -> Boolean,
        action: suspend () -> Unit
    ) {
        // Only one inline play action runs at a time. A second tap while any item is loading
        // returns at once without calling action.
        if (_uiState.value.isActionLoading) return

        // The event id and the baseline error are captured before action runs. This lets the
        // predicate tell the new launch from the previous one, and stops an error that was already
        // showing from counting as a failure of this attempt.
        val startState = playback.state.value
        val triggerEventId = startState.playbackLaunchEventId
        val baseError = startState.errorMessage?.trim().orEmpty()
        // Cleared so that whichever path reports this attempt's error can toast it, even if the
        // text matches an earlier one.
        lastPlaybackErrorMessage = null
        // Must be set before the try, so the finally block always has a matching loading state to
        // clear.
        setActionLoading(item)

        try {
            action()
            // first suspends until the predicate returns true. An exception thrown inside its
            // lambda escapes withTimeoutOrNull and reaches the catch below. A null result means
            // the timeout elapsed with no start and no new error.
            val result = withTimeoutOrNull(PLAY_START_TIMEOUT_MS) {
                playback.state.first { state ->
                    val message = state.errorMessage?.trim().orEmpty()
                    if (message.isNotBlank() && message != baseError) {
                        // For example, with baseError "" and a later state error "timeout", this
                        // throws, and the catch toasts "timeout". A state whose error equals
                        // baseError keeps waiting instead.
                        throw IllegalStateException(message)
                    }
                    taskStartedPredicate(state, triggerEventId)
                }
            }

            if (result == null) {
                lastPlaybackErrorMessage = MSG_AUDIO_RESOURCE_UNAVAILABLE
                _effect.emit(PlaylistDetailUiEffect.ShowToast(MSG_AUDIO_RESOURCE_UNAVAILABLE))
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so that cancelling the caller's coroutine is not turned
            // into a toast. The timeout itself never reaches here, because withTimeoutOrNull
            // handles it and returns null.
            if (e is CancellationException) throw e
            val message = e.message?.trim().orEmpty().ifBlank { MSG_AUDIO_RESOURCE_UNAVAILABLE }
            // The error collector may already have toasted this same text and recorded it; this
            // check prevents a second identical toast.
            if (message != lastPlaybackErrorMessage) {
                lastPlaybackErrorMessage = message
                _effect.emit(PlaylistDetailUiEffect.ShowToast(message))
            }
        } finally {
            // Runs on success, timeout, error and cancellation, so the item spinner never stays
            // on.
            clearActionLoading()
        }
    }

    /**
     * The spinner is tied to the item's (itemType, itemId, contentType) triple, the same identity
     * used for the playing marker.
     */
    private fun setActionLoading(item: PlaylistDetailItemUi) {
        _uiState.update { state ->
            state.copy(
                isActionLoading = true,
                actionLoadingItemType = item.itemType,
                actionLoadingItemId = item.itemId,
                actionLoadingContentType = item.contentType
            )
        }
    }

    internal fun clearActionLoading() {
        _uiState.update { state ->
            state.copy(
                isActionLoading = false,
                actionLoadingItemType = null,
                actionLoadingItemId = null,
                actionLoadingContentType = null
            )
        }
    }

    /**
     * Checks the session, then the id, then starts the cache observer, sets the loading flags, and
     * finally fetches from the repository. When not logged in it navigates to login and touches no
     * state.
     */
    private fun loadDetail() {
        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlaylistDetailUiEffect.NavigateToLogin)
                return@launch
            }
            if (currentPlaylistId <= 0L) {
                _uiState.value = _uiState.value.copy(
                    isFirstLoading = false,
                    isRefreshing = false,
                    errorMessage = "播单ID无效"
                )
                return@launch
            }

            startObserveCachedDetail(userId = session.userId, playlistId = currentPlaylistId)

            // When items are already visible, the screen shows a refresh indicator rather than a
            // full-screen loader, and any previous error is cleared.
            val hasCachedDisplay = _uiState.value.items.isNotEmpty()
            _uiState.value = _uiState.value.copy(
                isFirstLoading = !hasCachedDisplay,
                isRefreshing = hasCachedDisplay,
                errorMessage = if (hasCachedDisplay) null else _uiState.value.errorMessage
            )

            // On success the network items replace items directly. The cache observer keeps
            // running, so its later emissions replace items again.
            playlistRepository.getPlaylistDetail(session.userId, currentPlaylistId)
                .onSuccess { detail ->
                    val mappedItems = detail.items.orEmpty().map { it.toPlaylistDetailItemUi() }
                    // A missing or blank name falls back to the default title; a missing itemCount
                    // falls back to the number of mapped items.
                    val name = detail.name?.trim().orEmpty().ifBlank { "我的播单" }
                    _uiState.value = _uiState.value.copy(
                        isFirstLoading = false,
                        isRefreshing = false,
                        playlistName = name,
                        playlistCoverUrl = detail.cover?.trim().orEmpty(),
                        playlistCoverResourceType = detail.coverResourceType?.trim(),
                        playlistCoverResourceId = detail.coverResourceId,
                        playlistCoverVersion = detail.coverVersion,
                        itemCount = detail.itemCount ?: mappedItems.size,
                        items = mappedItems,
                        errorMessage = null
                    )
                }
                .onFailure { error ->
                    val shouldShowBlockingError = _uiState.value.items.isEmpty()
                    // A failed load shows a blocking error only when nothing is displayed. A
                    // failed refresh over a visible list clears the error and stays silent.
                    _uiState.value = _uiState.value.copy(
                        isFirstLoading = false,
                        isRefreshing = false,
                        errorMessage = if (shouldShowBlockingError) (error.message ?: "加载播单详情失败") else null
                    )
                }
        }
    }

    /**
     * The key is "userId-playlistId", for example "42-7". The same key with a live job is a no-op.
     * A new key cancels the old job before collecting the new playlist. collectLatest drops the
     * mapping of an emission as soon as a newer one arrives.
     */
    private fun startObserveCachedDetail(userId: Long, playlistId: Long) {
        val observeKey = "$userId-$playlistId"
        if (observedDetailKey == observeKey && observeDetailJob?.isActive == true) return
        observedDetailKey = observeKey

        observeDetailJob?.cancel()
        observeDetailJob = viewModelScope.launch {
            playlistRepository.observeCachedPlaylistDetail(userId = userId, playlistId = playlistId)
                .collectLatest { cachedItems ->
                    val mappedItems = cachedItems.map { it.toPlaylistDetailItemUi() }
                    // An empty cache emission still replaces items, but it keeps the previous
                    // itemCount and error. A blank playlist name is filled with the default so the
                    // header is never empty.
                    _uiState.update { current ->
                        current.copy(
                            items = mappedItems,
                            itemCount = if (mappedItems.isNotEmpty()) mappedItems.size else current.itemCount,
                            playlistName = if (current.playlistName.isBlank()) "我的播单" else current.playlistName,
                            errorMessage = if (mappedItems.isNotEmpty()) null else current.errorMessage
                        )
                    }
                }
        }
    }

    /**
     * The favorite flag is reset to false at once, so the sheet never shows the previous item's
     * status. It is then filled from the cached status, and afterwards from the network status.
     */
    private fun openMoreSheet(item: PlaylistDetailItemUi) {
        _uiState.value = _uiState.value.copy(
            selectedSheetItem = item,
            moreSheetVisible = true,
            selectedItemFavorited = false,
            favoriteSubmitting = false
        )

        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) return@launch

            // Items whose itemType has no favorite target keep the not-favorited state and skip
            // both lookups.
            val targetType = item.toFavoriteTargetType() ?: return@launch
            favoriteRepository.getCachedFavoriteStatus(
                userId = session.userId,
                targetType = targetType,
                targetId = item.itemId
            )?.let { cachedFavorited ->
                _uiState.value = _uiState.value.copy(selectedItemFavorited = cachedFavorited)
            }
            favoriteRepository.getFavoriteStatus(
                userId = session.userId,
                targetType = targetType,
                targetId = item.itemId
            )
                .onSuccess { status ->
                    if (_uiState.value.selectedSheetItem != item) return@onSuccess
                    _uiState.value = _uiState.value.copy(selectedItemFavorited = status.favorited)
                }
        }
    }

    /**
     * The current favorited flag is read from UI state, not fetched again. Success flips it;
     * failure leaves it unchanged and only clears favoriteSubmitting.
     */
    private fun toggleFavoriteFromSheet() {
        val target = _uiState.value.selectedSheetItem ?: return

        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlaylistDetailUiEffect.NavigateToLogin)
                return@launch
            }

            val targetType = target.toFavoriteTargetType()
            if (targetType == null) {
                _effect.emit(PlaylistDetailUiEffect.ShowToast("当前内容不支持喜欢"))
                return@launch
            }

            val previousFavorited = _uiState.value.selectedItemFavorited
            val nextFavorited = !previousFavorited

            _uiState.value = _uiState.value.copy(favoriteSubmitting = true)

            // A favorited item is cancelled and any other item is added. Both calls take the same
            // target identity and contentType.
            val result = if (previousFavorited) {
                favoriteRepository.cancelFavorite(
                    userId = session.userId,
                    targetType = targetType,
                    targetId = target.itemId,
                    contentType = target.contentType
                )
            } else {
                favoriteRepository.addFavorite(
                    userId = session.userId,
                    targetType = targetType,
                    targetId = target.itemId,
                    contentType = target.contentType
                )
            }

            result.onSuccess {
                _uiState.value = _uiState.value.copy(
                    selectedItemFavorited = nextFavorited,
                    favoriteSubmitting = false
                )
                _effect.emit(
                    PlaylistDetailUiEffect.ShowToast(
                        if (nextFavorited) "已喜欢" else "已取消喜欢"
                    )
                )
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(favoriteSubmitting = false)
                _effect.emit(PlaylistDetailUiEffect.ShowToast(error.message ?: "操作失败"))
            }
        }
    }

    /**
     * Swaps the more sheet for the add sheet immediately, before the session check, so the sheet
     * opens without delay. Selection is required because the chosen item is what gets added.
     */
    private fun showAddToPlaylistSheet() {
        if (_uiState.value.selectedSheetItem == null) return

        _uiState.value = _uiState.value.copy(
            moreSheetVisible = false,
            addToPlaylistSheetVisible = true
        )

        viewModelScope.launch {
            val sessionForPlaylists = userSessionManager.sessionFlow.first()
            if (!sessionForPlaylists.isLoggedIn || sessionForPlaylists.userId <= 0L) {
                _effect.emit(PlaylistDetailUiEffect.NavigateToLogin)
                return@launch
            }
            // The list of choices comes only from this cache observer. pagePlaylists below is used
            // just to decide when the loading flags end.
            startObservePlaylistChoices(sessionForPlaylists.userId)
            // With cached choices the sheet shows a refresh indicator; without them it shows a
            // full loader.
            val hasCached = _uiState.value.playlistChoices.isNotEmpty()
            _uiState.value = _uiState.value.copy(
                playlistSheetLoading = !hasCached,
                playlistSheetRefreshing = hasCached
            )

            // The page result is not read. Only success or failure matters here: both end the
            // loading state, and a failure also toasts.
            playlistRepository.pagePlaylists(
                pageNum = PAGE_NUM,
                pageSize = PAGE_SIZE,
                userId = sessionForPlaylists.userId
            ).onSuccess {
                _uiState.value = _uiState.value.copy(
                    playlistSheetLoading = false,
                    playlistSheetRefreshing = false
                )
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    playlistSheetLoading = false,
                    playlistSheetRefreshing = false
                )
                _effect.emit(PlaylistDetailUiEffect.ShowToast(error.message ?: "加载播单失败"))
            }
        }
    }

    private fun startObservePlaylistChoices(userId: Long) {
        // Same keyed-restart pattern as startObserveCachedDetail, but keyed by userId alone.
        if (observedPlaylistUserId == userId && observePlaylistChoicesJob?.isActive == true) return
        observedPlaylistUserId = userId

        observePlaylistChoicesJob?.cancel()
        observePlaylistChoicesJob = viewModelScope.launch {
            playlistRepository.observeCachedPlaylists(userId = userId).collectLatest { cachedPlaylists ->
                val choices = cachedPlaylists.map { it.toPlaylistChoiceUi() }
                // The full loader clears as soon as any cached choice arrives, even while
                // pagePlaylists is still running. An empty emission leaves the loader as it was.
                _uiState.update { current ->
                    current.copy(
                        playlistChoices = choices,
                        playlistSheetLoading = if (choices.isNotEmpty()) false else current.playlistSheetLoading
                    )
                }
            }
        }
    }

    private fun addSelectedItemToPlaylist(targetPlaylistId: Long) {
        val target = _uiState.value.selectedSheetItem ?: return

        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlaylistDetailUiEffect.NavigateToLogin)
                return@launch
            }

            // Adding to the playlist being viewed is refused locally, and no request is sent.
            if (targetPlaylistId == currentPlaylistId) {
                _effect.emit(PlaylistDetailUiEffect.ShowToast("内容已在当前播单中"))
                return@launch
            }

            // Marks the chosen row as in progress. Success closes the sheet; failure clears only
            // the marker, so the user can pick another playlist.
            _uiState.value = _uiState.value.copy(addingPlaylistId = targetPlaylistId)

            playlistRepository.addItemToPlaylist(
                userId = session.userId,
                playlistId = targetPlaylistId,
                itemType = target.itemType,
                itemId = target.itemId
            ).onSuccess {
                _uiState.value = _uiState.value.copy(
                    addToPlaylistSheetVisible = false,
                    addingPlaylistId = null
                )
                _effect.emit(PlaylistDetailUiEffect.ShowToast("已添加到播单"))
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(addingPlaylistId = null)
                _effect.emit(PlaylistDetailUiEffect.ShowToast(error.message ?: "添加失败"))
            }
        }
    }

    private fun removeSelectedFromPlaylist() {
        val target = _uiState.value.selectedSheetItem ?: return

        viewModelScope.launch {
            val session = userSessionManager.sessionFlow.first()
            if (!session.isLoggedIn || session.userId <= 0L) {
                _effect.emit(PlaylistDetailUiEffect.NavigateToLogin)
                return@launch
            }

            // Uses the item's own playlistId rather than currentPlaylistId.
            playlistRepository.removePlaylistItem(
                userId = session.userId,
                playlistId = target.playlistId,
                itemType = target.itemType,
                itemId = target.itemId
            ).onSuccess {
                // On success the sheet closes, the selection clears, and loadDetail starts a fresh
                // load in its own coroutine. On failure the sheet stays open with the item still
                // selected.
                _uiState.value = _uiState.value.copy(
                    moreSheetVisible = false,
                    selectedSheetItem = null
                )
                _effect.emit(PlaylistDetailUiEffect.ShowToast("已从播单中移除"))
                loadDetail()
            }.onFailure { error ->
                _effect.emit(PlaylistDetailUiEffect.ShowToast(error.message ?: "移除失败"))
            }
        }
    }

    private fun viewSelectedContentCollection() {
        val selected = _uiState.value.selectedSheetItem ?: return
        // Only audio items with a positive contentId and meditation or story content qualify. A
        // null contentId or contentType then returns without closing the sheet.
        if (!selected.canViewContentCollection()) return
        val contentId = selected.contentId ?: return
        val contentType = selected.contentType ?: return

        _uiState.value = _uiState.value.copy(moreSheetVisible = false)
        // emit suspends, so the navigation effect is sent from a coroutine, while the sheet closes
        // synchronously.
        viewModelScope.launch {
            _effect.emit(
                PlaylistDetailUiEffect.NavigateToContentDetail(
                    contentId = contentId,
                    contentType = contentType
                )
            )
        }
    }

    /**
     * Cache rows use itemId as id. The sound-name fields are not passed, so they take
     * PlaylistDetailItemUi's defaults.
     */
    internal fun PlaylistDetailCacheEntity.toPlaylistDetailItemUi() = PlaylistDetailItemUi(
        id = itemId,
        playlistId = playlistId,
        itemType = itemType,
        itemId = itemId,
        contentId = contentId,
        contentType = contentType,
        title = title?.trim().orEmpty().ifBlank { "未命名内容" },
        subtitle = buildSubtitle(this),
        coverUrl = cover?.trim().orEmpty(),
        coverResourceType = coverResourceType?.trim(),
        coverResourceId = coverResourceId,
        coverVersion = coverVersion,
        backgroundColor = backgroundColor?.trim(),
        iconCode1 = iconCode1?.trim(),
        iconCode2 = iconCode2?.trim(),
        iconCode3 = iconCode3?.trim()
    )

    /**
     * Network rows keep their own id and also carry the three trimmed sound names.
     */
    private fun PlaylistItemDto.toPlaylistDetailItemUi() = PlaylistDetailItemUi(
        id = id,
        playlistId = playlistId,
        itemType = itemType,
        itemId = itemId,
        contentId = contentId,
        contentType = contentType,
        title = title?.trim().orEmpty().ifBlank { "未命名内容" },
        subtitle = buildSubtitle(this),
        coverUrl = cover?.trim().orEmpty(),
        coverResourceType = coverResourceType?.trim(),
        coverResourceId = coverResourceId,
        coverVersion = coverVersion,
        backgroundColor = backgroundColor?.trim(),
        iconCode1 = iconCode1?.trim(),
        iconCode2 = iconCode2?.trim(),
        iconCode3 = iconCode3?.trim(),
        soundName1 = soundName1?.trim(),
        soundName2 = soundName2?.trim(),
        soundName3 = soundName3?.trim()
    )

    /**
     * A null or negative itemCount becomes 0, and a blank name gets the default label.
     */
    internal fun PlaylistCacheEntity.toPlaylistChoiceUi() = PlaylistDetailPlaylistChoiceUi(
        id = playlistId,
        name = name?.trim().orEmpty().ifBlank { "未命名播单" },
        coverUrl = cover?.trim().orEmpty(),
        coverResourceType = coverResourceType?.trim(),
        coverResourceId = coverResourceId,
        coverVersion = coverVersion,
        itemCount = (itemCount ?: 0).coerceAtLeast(0)
    )

    /**
     * A non-blank brief always wins. Otherwise the label depends on itemType. Audio joins the type
     * label and the minutes with a middle dot; for integer seconds, 150 gives 2 minutes and 30 is
     * raised to 1. A missing duration leaves just the type label. Unknown item types get the
     * generic content label.
     */
    private fun buildSubtitle(item: PlaylistItemDto): String {
        val explicitBrief = item.brief?.trim().orEmpty()
        if (explicitBrief.isNotBlank()) return explicitBrief

        return when (item.itemType) {
            ITEM_TYPE_COMBINATION -> "组合音"
            ITEM_TYPE_USER_COMBINATION -> "我的组合"
            ITEM_TYPE_AUDIO -> {
                val durationMinutes = item.durationSec?.let { duration ->
                    val minutes = (duration / 60).coerceAtLeast(1)
                    "${minutes}分钟"
                }.orEmpty()

                val typeLabel = when (item.contentType) {
                    AUDIO_CONTENT_TYPE_MEDITATION -> "冥想音频"
                    AUDIO_CONTENT_TYPE_STORY -> "故事音频"
                    else -> "音频"
                }

                listOf(typeLabel, durationMinutes)
                    .filter { it.isNotBlank() }
                    .joinToString(separator = " · ")
                    .ifBlank { "音频" }
            }

            else -> "内容"
        }
    }

    /**
     * Same rules for cached rows, so an item's subtitle reads the same whether it came from the
     * network or the cache.
     */
    private fun buildSubtitle(item: PlaylistDetailCacheEntity): String {
        val explicitBrief = item.brief?.trim().orEmpty()
        if (explicitBrief.isNotBlank()) return explicitBrief

        return when (item.itemType) {
            ITEM_TYPE_COMBINATION -> "组合音"
            ITEM_TYPE_USER_COMBINATION -> "我的组合"
            ITEM_TYPE_AUDIO -> {
                val durationMinutes = item.durationSec?.let { duration ->
                    val minutes = (duration / 60).coerceAtLeast(1)
                    "${minutes}分钟"
                }.orEmpty()

                val typeLabel = when (item.contentType) {
                    AUDIO_CONTENT_TYPE_MEDITATION -> "冥想音频"
                    AUDIO_CONTENT_TYPE_STORY -> "故事音频"
                    else -> "音频"
                }

                listOf(typeLabel, durationMinutes)
                    .filter { it.isNotBlank() }
                    .joinToString(separator = " · ")
                    .ifBlank { "音频" }
            }

            else -> "内容"
        }
    }

    /**
     * Maps the item type to the favorite API's numbering, for example item type 2 to target 5.
     * Unknown types return null, which callers treat as not favoritable.
     */
    private fun PlaylistDetailItemUi.toFavoriteTargetType(): Int? {
        return when (itemType) {
            ITEM_TYPE_COMBINATION -> FAVORITE_TARGET_TYPE_COMBINATION
            ITEM_TYPE_USER_COMBINATION -> FAVORITE_TARGET_TYPE_USER_COMBINATION
            ITEM_TYPE_AUDIO -> FAVORITE_TARGET_TYPE_AUDIO
            else -> null
        }
    }

    /**
     * 是否允许在播单详情中查看音频内容详情。
     *
     * 允许范围：冥想音频、故事音频。
     */
    private fun PlaylistDetailItemUi.canViewContentCollection(): Boolean {
        if (itemType != ITEM_TYPE_AUDIO) return false
        if (contentId == null || contentId <= 0L) return false
        return contentType in setOf(AUDIO_CONTENT_TYPE_MEDITATION, AUDIO_CONTENT_TYPE_STORY)
    }

    /**
     * Checks are tried in order: meditation, story, preset combination, then user combination. The
     * result uses the same (itemType, itemId, contentType) identity as list rows, with a null
     * contentType for combinations. When nothing matches, isAnyPlaying is forced to false even if
     * the player reports playback, so no row appears as playing.
     */
    internal fun PlaybackUiState.toPlaylistPlayingSnapshot(): PlaylistPlayingSnapshot {
        if (contentType == ContentType.MEDITATION && contentId != null) {
            return PlaylistPlayingSnapshot(
                itemType = ITEM_TYPE_AUDIO,
                itemId = contentId,
                contentType = AUDIO_CONTENT_TYPE_MEDITATION,
                isAnyPlaying = isAnyPlaying
            )
        }
        if (contentType == ContentType.STORY && contentId != null) {
            return PlaylistPlayingSnapshot(
                itemType = ITEM_TYPE_AUDIO,
                itemId = contentId,
                contentType = AUDIO_CONTENT_TYPE_STORY,
                isAnyPlaying = isAnyPlaying
            )
        }
        if (presetMixId != null && presetMixTargetType == PLAYBACK_TARGET_TYPE_COMBINATION) {
            return PlaylistPlayingSnapshot(
                itemType = ITEM_TYPE_COMBINATION,
                itemId = presetMixId,
                contentType = null,
                isAnyPlaying = isAnyPlaying
            )
        }
        if (presetMixId != null && presetMixTargetType == PLAYBACK_TARGET_TYPE_USER_COMBINATION) {
            return PlaylistPlayingSnapshot(
                itemType = ITEM_TYPE_USER_COMBINATION,
                itemId = presetMixId,
                contentType = null,
                isAnyPlaying = isAnyPlaying
            )
        }
        return PlaylistPlayingSnapshot(
            itemType = null,
            itemId = null,
            contentType = null,
            isAnyPlaying = false
        )
    }

    /**
     * Both observer jobs run in viewModelScope, which is also cancelled when the ViewModel is
     * cleared.
     */
    override fun onCleared() {
        super.onCleared()
        observeDetailJob?.cancel()
        observePlaylistChoicesJob?.cancel()
    }

    /**
     * Being a data class gives the field-wise equality that distinctUntilChanged relies on in
     * observeCurrentPlayingState.
     */
    data class PlaylistPlayingSnapshot(
        val itemType: Int?,
        val itemId: Long?,
        val contentType: Int?,
        val isAnyPlaying: Boolean
    )
}
