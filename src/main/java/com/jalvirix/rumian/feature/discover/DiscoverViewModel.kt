/*
 * Builds and holds the state of a Discover screen with five content modules: mixes, single
 * white-noise sounds, meditations, breathing patterns and stories. Categories and cards come from
 * database flows, and per-category network refreshes write into those same stores. Every result is
 * folded into one immutable `DiscoverUiState`, which is replaced through `_uiState`. `onEvent`
 * drives the screen: the first `OnEnter` resets the state, starts category observers and runs the
 * initial sync, and tab, module or category changes start per-category collectors on demand.
 * Clicks go to playback launchers or the preview manager, and navigation and toasts are sent as
 * one-shot effects on `effect`.
 */
package com.jalvirix.rumian.feature.discover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLaunchResult
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher
import com.jalvirix.rumian.capability.playback.launcher.RandomCombinationPlaybackLauncher
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager
import com.jalvirix.rumian.capability.playback.preview.SoundPreviewManager
import com.jalvirix.rumian.capability.playback.preview.SoundPreviewMeta
import com.jalvirix.rumian.core.database.dao.CategoryDao
import com.jalvirix.rumian.core.database.dao.SoundDao
import com.jalvirix.rumian.core.database.entity.CategoryEntity
import com.jalvirix.rumian.core.database.entity.CombinationSoundEntity
import com.jalvirix.rumian.core.database.entity.ContentCollectionEntity
import com.jalvirix.rumian.core.database.entity.SoundEntity
import com.jalvirix.rumian.core.network.NetworkStatusProvider
import com.jalvirix.rumian.core.network.RequestErrorCategory
import com.jalvirix.rumian.core.network.RequestErrorMessageResolver
import com.jalvirix.rumian.core.network.UserSessionManager
import com.jalvirix.rumian.core.observability.CrashReporter
import com.jalvirix.rumian.core.ui.image.ImageResourceRef
import com.jalvirix.rumian.data.repository.breathing.BreathingPatternRepository
import com.jalvirix.rumian.data.repository.content.CategorySyncRepository
import com.jalvirix.rumian.data.repository.content.CombinationSoundRepository
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository
import com.jalvirix.rumian.data.repository.content.SleepBackgroundSoundRepository
import com.jalvirix.rumian.data.repository.content.SoundSyncRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * Several dependencies and `_uiState` are `internal` rather than private, so code in the same
 * module can read them and drive the `apply*` methods directly.
 */
@HiltViewModel
class DiscoverViewModel @Inject constructor(
    private val categoryDao: CategoryDao,
    private val soundDao: SoundDao,
    internal val categorySyncRepository: CategorySyncRepository,
    internal val soundSyncRepository: SoundSyncRepository,
    internal val sleepBackgroundSoundRepository: SleepBackgroundSoundRepository,
    private val combinationSoundRepository: CombinationSoundRepository,
    private val contentCollectionRepository: ContentCollectionRepository,
    private val breathingPatternRepository: BreathingPatternRepository,
    private val mixPlaybackLauncher: MixPlaybackLauncher,
    private val randomCombinationPlaybackLauncher: RandomCombinationPlaybackLauncher,
    private val playbackManager: AudioPlaybackManager,
    private val soundPreviewManager: SoundPreviewManager,
    internal val mediaCacheManager: MediaCacheManager,
    private val networkStatusProvider: NetworkStatusProvider,
    private val userSessionManager: UserSessionManager
) : ViewModel() {

    /**
     * Single source of truth for the screen. Each mutation copies the maps it changes, so any
     * collected `DiscoverUiState` is never modified afterwards.
     */
    internal val _uiState = MutableStateFlow(DiscoverUiState())
    val uiState: StateFlow<DiscoverUiState> = _uiState.asStateFlow()

    /**
     * Replay is zero, so an effect emitted while nothing collects is lost. The one-slot buffer
     * lets `emit` return without suspending when a collector is present but has not yet taken the
     * previous effect.
     */
    private val _effect = MutableSharedFlow<DiscoverUiEffect>(extraBufferCapacity = 1)
    val effect: SharedFlow<DiscoverUiEffect> = _effect.asSharedFlow()

    /**
     * Guards `OnEnter` so the reset and initial sync run only once for this ViewModel's lifetime,
     * even if the screen is entered again.
     */
    private var inited = false

    /**
     * Holds one long-lived collector job per category id. The `containsKey` checks in the
     * `ensureObserve*` methods use these maps to avoid a second collector for the same category.
     */
    private val whiteNoiseJobs = mutableMapOf<Int, Job>()
    private val mixJobs = mutableMapOf<Int, Job>()
    private val mixFetchJobs = mutableMapOf<Int, Job>()
    /**
     * Records when each Mix category's network page last succeeded, in wall-clock milliseconds. It
     * is compared against `MIX_FETCH_TTL_MS`, and a missing entry reads as 0, so the first check
     * with cached items still fetches.
     */
    private val mixLastFetchAtMs = mutableMapOf<Int, Long>()
    private val meditationJobs = mutableMapOf<Int, Job>()
    private val storyJobs = mutableMapOf<Int, Job>()
    /**
     * Only one breathing load runs at a time, because breathing has no per-category split.
     */
    private var breathingLoadJob: Job? = null

    /**
     * Carries the failure type from the initial sync to `finishInitialLoad`. It is null when every
     * sync succeeded or when no sync has finished yet.
     */
    private var initialLoadEmptyType: DiscoverEmptyType? = null

    /**
     * An access-ordered `LinkedHashMap` (third argument `true`), so `get` and `put` move an entry
     * to the tail. Iterating from the head therefore reaches the least recently used sound icon
     * first, which is what the trimming in `applyMixCombinationSounds` relies on.
     */
    private val soundIconCache = LinkedHashMap<Int, String>(256, 0.75f, /* accessOrder = */ true)

    /**
     * These four collectors start at construction, before any `OnEnter`, so VIP status, volumes,
     * selections and preview-loading ids are already mirrored when the screen first renders.
     */
    init {
        viewModelScope.launch {
            userSessionManager.sessionFlow.collectLatest { session ->
                _uiState.update { it.copy(isVip = session?.isVip == true) }
            }
        }

        // Reduces the player state to a soundId-to-volume map, truncating volumes with `toInt()`.
        // `distinctUntilChanged` plus the equality check skip a state copy when only other player
        // fields changed.
        viewModelScope.launch {
            playbackManager.state
                .map { state ->
                    state.whiteNoises.associate { item -> item.soundId to item.volume.toInt() }
                }
                .distinctUntilChanged()
                .collectLatest { volumeMap ->
                    _uiState.update { old ->
                        if (old.whiteNoiseVolumes == volumeMap) old else old.copy(whiteNoiseVolumes = volumeMap)
                    }
                }
        }

        viewModelScope.launch {
            // Each distinct selection value from the player state is handed to
            // `updateWhiteNoiseState`.
            playbackManager.state.toWhiteNoiseSelections().distinctUntilChanged().collectLatest { updateWhiteNoiseState(it) }
        }

        viewModelScope.launch {
            // Copies the preview manager's loading ids as they are. `handleWhiteNoiseClick` and
            // `handleRandomCombination` read this set to refuse clicks while a preview is loading.
            soundPreviewManager.loadingSoundIds.collectLatest { loadingIds ->
                _uiState.update { old ->
                    old.copy(loadingWhiteNoiseIds = loadingIds)
                }
            }
        }
    }

    /**
     * This is the single entry point from the UI. Every selection branch writes the new selection
     * first and then makes sure a collector exists for the category that is now visible.
     */
    fun onEvent(event: DiscoverUiEvent) {
        when (event) {
            DiscoverUiEvent.OnEnter -> {
                if (!inited) {
                    inited = true
                    initialLoadEmptyType = null
                    // Every module state is reset to empty here, and Breathing gets its fixed
                    // category, before any observer starts. Data arriving from the observers
                    // therefore always lands on a clean map.
                    _uiState.value = _uiState.value.copy(
                        selectedPrimaryTab = DiscoverPrimaryTab.Sound,
                        selectedSoundTab = DiscoverSoundTab.Official,
                        selectedModule = DiscoverModule.Mix,
                        moduleStates = emptyModuleStates(),
                        isInitialLoading = true,
                        hasListReady = false,
                        emptyType = null
                    )
                    // Category observation starts before the sync, so anything already in the
                    // database can show while the network refresh is still running.
                    startObserveCategories()
                    refreshInitialDiscoverData()
                }
            }

            is DiscoverUiEvent.SelectPrimaryTab -> {
                val nextState = _uiState.value
                // When the user switches to the Sound tab, the module comes from the remembered
                // sound sub-tab. For example, Sound with `FreeCombination` selected resolves
                // through that tab's `module`.
                val nextModule = resolveModule(event.tab, nextState.selectedSoundTab)
                _uiState.value = ensureSelectedCategory(
                    nextState.copy(
                        selectedPrimaryTab = event.tab,
                        selectedModule = nextModule
                    )
                )
                // If the module's categories have not arrived yet, its selected id stays -1 and
                // this call does nothing. `applyCategoriesFromDb` starts the collector once the
                // categories arrive.
                ensureObserveSelectedModule(nextModule)
            }

            is DiscoverUiEvent.SelectSoundTab -> {
                // Selecting a sound sub-tab also forces the primary tab back to Sound, so the two
                // tab fields stay consistent.
                val nextModule = event.tab.module
                _uiState.value = ensureSelectedCategory(
                    _uiState.value.copy(
                        selectedPrimaryTab = DiscoverPrimaryTab.Sound,
                        selectedSoundTab = event.tab,
                        selectedModule = nextModule
                    )
                )
                ensureObserveSelectedModule(nextModule)
            }

            is DiscoverUiEvent.SelectModule -> {
                _uiState.value = ensureSelectedCategory(
                    _uiState.value.copy(
                        selectedModule = event.module
                    )
                )
                ensureObserveSelectedModule(event.module)
            }

            is DiscoverUiEvent.SelectCategory -> {
                // A module with no entry in the map starts from a default `DiscoverModuleState`
                // before the chosen category is set.
                _uiState.update { old ->
                    val map = old.moduleStates.toMutableMap()
                    val current = map[event.module] ?: DiscoverModuleState()
                    map[event.module] = current.copy(selectedCategoryId = event.categoryId)
                    old.copy(moduleStates = map)
                }

                // The observer for the new category starts only after the selection is stored,
                // because the Mix branch reads the state for cached items when it decides whether
                // to fetch.
                when (event.module) {
                    DiscoverModule.WhiteNoise -> ensureObserveWhiteNoiseSounds(event.categoryId)
                    DiscoverModule.Mix -> ensureObserveMixCombinationSounds(event.categoryId)
                    DiscoverModule.Meditation -> ensureObserveMeditations(event.categoryId)
                    DiscoverModule.Breathing -> ensureObserveBreathing()
                    DiscoverModule.Story -> ensureObserveStories(event.categoryId)
                }
            }

            is DiscoverUiEvent.ClickItem -> {
                // The card ids carry module offsets, and each handler subtracts its own offset.
                // Clicks on meditation, breathing and story cards are ignored here.
                when (event.module) {
                    DiscoverModule.Mix -> handleMixClick(event.itemId)
                    DiscoverModule.WhiteNoise -> handleWhiteNoiseClick(event.itemId)
                    DiscoverModule.Meditation,
                    DiscoverModule.Breathing,
                    DiscoverModule.Story -> Unit
                }
            }
            DiscoverUiEvent.ClickRandomCombination -> handleRandomCombination()
        }
    }

    /**
     * Maps the two-level tab selection to the one module whose data is shown.
     */
    private fun resolveModule(primaryTab: DiscoverPrimaryTab, soundTab: DiscoverSoundTab): DiscoverModule {
        return when (primaryTab) {
            DiscoverPrimaryTab.Sound -> soundTab.module
            DiscoverPrimaryTab.Meditation -> DiscoverModule.Meditation
            DiscoverPrimaryTab.Breathing -> DiscoverModule.Breathing
            DiscoverPrimaryTab.Story -> DiscoverModule.Story
        }
    }

    private fun ensureObserveSelectedModule(module: DiscoverModule) {
        // -1 is the "no category selected" sentinel used throughout. Breathing always holds
        // `BREATHING_CATEGORY_ID` after a reset, so it never stops here once `OnEnter` has run.
        val selectedCategoryId = _uiState.value.moduleStates[module]?.selectedCategoryId ?: -1
        if (selectedCategoryId == -1) return

        when (module) {
            DiscoverModule.WhiteNoise -> ensureObserveWhiteNoiseSounds(selectedCategoryId)
            DiscoverModule.Mix -> ensureObserveMixCombinationSounds(selectedCategoryId)
            DiscoverModule.Meditation -> ensureObserveMeditations(selectedCategoryId)
            DiscoverModule.Breathing -> ensureObserveBreathing()
            DiscoverModule.Story -> ensureObserveStories(selectedCategoryId)
        }
    }

    /**
     * Builds a module state with no categories, selection -1, and no cached, loaded, loading or
     * error entries.
     */
    private fun emptyModuleState(): DiscoverModuleState {
        return DiscoverModuleState(
            categories = emptyList(),
            selectedCategoryId = -1,
            itemsByCategoryId = emptyMap(),
            loadedCategoryIds = emptySet(),
            loadingCategoryIds = emptySet(),
            categoryEmptyTypes = emptyMap()
        )
    }

    /**
     * Breathing is the only module seeded with a category and selection, since its patterns are
     * not grouped by database categories.
     */
    private fun emptyModuleStates(): Map<DiscoverModule, DiscoverModuleState> {
        return mapOf(
            DiscoverModule.Mix to emptyModuleState(),
            DiscoverModule.WhiteNoise to emptyModuleState(),
            DiscoverModule.Meditation to emptyModuleState(),
            DiscoverModule.Breathing to DiscoverModuleState(
                categories = listOf(DiscoverCategory(BREATHING_CATEGORY_ID, "呼吸练习")),
                selectedCategoryId = BREATHING_CATEGORY_ID,
                itemsByCategoryId = emptyMap(),
                loadedCategoryIds = emptySet(),
                loadingCategoryIds = emptySet(),
                categoryEmptyTypes = emptyMap()
            ),
            DiscoverModule.Story to emptyModuleState()
        )
    }

    /**
     * Runs the three syncs one after another. A failure in one sync does not stop the others,
     * because each call is wrapped in `runCatching`.
     */
    private fun refreshInitialDiscoverData() {
        viewModelScope.launch {
            // The spinner shows only when nothing is ready and there is no local data. For
            // example, a second call after data has loaded keeps `hasListReady` true and
            // `isInitialLoading` false.
            _uiState.update { old ->
                old.copy(
                    isInitialLoading = !old.hasListReady && !hasAnyLocalDiscoverData(old),
                    hasListReady = old.hasListReady || hasAnyLocalDiscoverData(old),
                    emptyType = null
                )
            }

            // When offline, no sync is tried. The network error is recorded and the same settle
            // delay and finish run as on the online path.
            if (!networkStatusProvider.isConnected()) {
                initialLoadEmptyType = DiscoverEmptyType.NETWORK_ERROR
                delay(INITIAL_SETTLE_DELAY_MS)
                finishInitialLoad()
                return@launch
            }

            val errors = mutableListOf<Throwable>()

            // Collects every failure and reports each one as non-fatal under its trace name, so a
            // partly failed sync leaves a full record.
            suspend fun runSync(trace: String, block: suspend () -> Unit) {
                runCatching { block() }
                    .onFailure { throwable ->
                        errors += throwable
                        CrashReporter.recordNonFatal(
                            area = "discover",
                            operation = trace,
                            error = throwable
                        )
                    }
            }

            runSync("sync_category") {
                categorySyncRepository.syncCategory()
            }
            runSync("sync_sound") {
                soundSyncRepository.syncSound()
            }
            runSync("sync_sleep_background") {
                sleepBackgroundSoundRepository.sync()
            }

            // Only the first failure decides the screen-level empty type. For example, if the
            // category sync succeeded and the sound sync failed, the sound error is used.
            initialLoadEmptyType = errors.firstOrNull()?.let {
                it.toDiscoverEmptyType(defaultMessage = "加载发现内容失败")
            }
            // The settle delay of 360 ms runs before `finishInitialLoad` on both the offline and
            // online paths.
            delay(INITIAL_SETTLE_DELAY_MS)
            finishInitialLoad()
        }
    }

    /**
     * Always ends the initial loading state. An empty type is set only when no module has cards or
     * non-breathing categories. In that case a recorded sync error wins, otherwise NO_DATA when
     * connected, or NETWORK_ERROR when not.
     */
    private fun finishInitialLoad() {
        _uiState.update { old ->
            val loadEmptyType = initialLoadEmptyType
            val shouldUseEmptyType = isCompletelyEmpty(old)
            old.copy(
                isInitialLoading = false,
                hasListReady = true,
                emptyType = if (shouldUseEmptyType) {
                    // Connectivity is checked again here because it may have changed during the
                    // syncs and the delay.
                    loadEmptyType ?: if (networkStatusProvider.isConnected()) {
                        DiscoverEmptyType.NO_DATA
                    } else {
                        DiscoverEmptyType.NETWORK_ERROR
                    }
                } else {
                    null
                }
            )
        }
    }

    /**
     * As soon as any module has local data, the global spinner and empty state are cleared. This
     * call follows every category and card update.
     */
    private fun updateGlobalReadinessFromLocalData() {
        _uiState.update { old ->
            if (!hasAnyLocalDiscoverData(old)) {
                old
            } else {
                old.copy(
                    isInitialLoading = false,
                    hasListReady = true,
                    emptyType = null
                )
            }
        }
    }

    /**
     * Breathing is not observed here because its single category is fixed. Each of the other four
     * modules is bound to a fixed `moduleId` for the DAO query.
     */
    private fun startObserveCategories() {
        observeModule(DiscoverModule.Mix, moduleId = 2)
        observeModule(DiscoverModule.WhiteNoise, moduleId = 1)
        observeModule(DiscoverModule.Meditation, moduleId = 3)
        observeModule(DiscoverModule.Story, moduleId = 4)
    }

    /**
     * `collectLatest` means a fresh category list cancels work still running for the previous
     * emission.
     */
    private fun observeModule(module: DiscoverModule, moduleId: Int) {
        viewModelScope.launch {
            categoryDao.observeByModuleId(moduleId).collectLatest { dbList ->
                applyCategoriesFromDb(module, dbList)
            }
        }
    }

    /**
     * Turns a database category list into the module's category state. It prunes cached data for
     * removed categories, keeps or moves the selection, and then makes sure the selected category
     * has a collector.
     */
    internal fun applyCategoriesFromDb(module: DiscoverModule, dbList: List<CategoryEntity>) {
        val categories = dbList.map { entity ->
            DiscoverCategory(id = entity.id, name = entity.name)
        }
        // Cards, loaded flags, loading flags and error types are kept only for categories still
        // present. For example, if category 7 disappears, its cached cards and any spinner for it
        // are dropped.
        val validIds = categories.map { it.id }.toSet()

        val old = _uiState.value
        val map = old.moduleStates.toMutableMap()
        val current = map[module] ?: DiscoverModuleState()

        val cleanedCache = current.itemsByCategoryId.filterKeys { it in validIds }.toMutableMap()
        val cleanedLoaded = current.loadedCategoryIds.filter { it in validIds }.toSet()
        val cleanedLoading = current.loadingCategoryIds.filter { it in validIds }.toSet()
        val cleanedEmptyTypes = current.categoryEmptyTypes.filterKeys { it in validIds }

        // Keep the current selection while it still exists, otherwise fall back to the first category.
        val selectedId = when {
            categories.isEmpty() -> -1
            current.selectedCategoryId != -1 && categories.any { it.id == current.selectedCategoryId } -> current.selectedCategoryId
            else -> categories.first().id
        }

        // `current.copy` keeps any other fields of the module state.
        map[module] = current.copy(
            categories = categories,
            selectedCategoryId = selectedId,
            itemsByCategoryId = cleanedCache,
            loadedCategoryIds = cleanedLoaded,
            loadingCategoryIds = cleanedLoading,
            categoryEmptyTypes = cleanedEmptyTypes
        )

        // The state is read once above and written here as a single value, so every module-state
        // change from this list lands together.
        _uiState.value = ensureSelectedCategory(old.copy(moduleStates = map))
        updateGlobalReadinessFromLocalData()

        // An empty category list leaves the selection at -1, and no collector is started.
        if (selectedId != -1) {
            when (module) {
                DiscoverModule.WhiteNoise -> ensureObserveWhiteNoiseSounds(selectedId)
                DiscoverModule.Mix -> ensureObserveMixCombinationSounds(selectedId)
                DiscoverModule.Meditation -> ensureObserveMeditations(selectedId)
                DiscoverModule.Breathing -> ensureObserveBreathing()
                DiscoverModule.Story -> ensureObserveStories(selectedId)
            }
        }
    }

    private fun ensureObserveWhiteNoiseSounds(categoryId: Int) {
        // Ids of 0 or below are not valid categories. White noise has no network refresh, so it
        // only ever has a database collector.
        if (categoryId <= 0 || whiteNoiseJobs.containsKey(categoryId)) return

        // The spinner is set before the collector starts. It is cleared through `applyCards` with
        // `clearLoadingWhenEmpty = true`, even when the category turns out to be empty.
        markCategoryLoading(DiscoverModule.WhiteNoise, categoryId, loading = true)
        whiteNoiseJobs[categoryId] = viewModelScope.launch {
            soundDao.observeByCategoryId(categoryId).collectLatest { sounds ->
                applyWhiteNoiseSounds(categoryId, sounds)
            }
        }
    }

    /**
     * Maps each sound to a card with one icon. An `accessType` of 1 marks the card as VIP.
     */
    internal fun applyWhiteNoiseSounds(categoryId: Int, sounds: List<SoundEntity>) {
        // Card ids carry a per-module offset so that ids from different modules never collide.
        val cards = sounds.map { entity ->
            DiscoverCard(
                id = (entity.id + 2_000_000L),
                title = entity.name,
                iconCodes = listOf(entity.iconCode),
                colorHex = entity.color,
                isVip = entity.accessType == 1
            )
        }
        // An empty result ends loading, because no network refresh will fill this category later.
        applyCards(DiscoverModule.WhiteNoise, categoryId, cards, clearLoadingWhenEmpty = true)
    }

    /**
     * Two parts run independently. A database collector starts once per category, and a network
     * page fetch runs only when no fetch is already active and either nothing is cached or the TTL
     * has expired.
     */
    private fun ensureObserveMixCombinationSounds(categoryId: Int) {
        if (categoryId <= 0) return

        // A `mixJobs` entry is kept for the ViewModel's lifetime, so reselecting a category reuses
        // its collector.
        if (!mixJobs.containsKey(categoryId)) {
            markCategoryLoading(DiscoverModule.Mix, categoryId, loading = true)
            mixJobs[categoryId] = viewModelScope.launch {
                combinationSoundRepository.observeByCategoryId(categoryId).collectLatest { entities ->
                    applyMixCombinationSounds(categoryId, entities)
                }
            }
        }

        // An active fetch for the same category is never duplicated. A finished or failed job does
        // not block a new fetch.
        if (mixFetchJobs[categoryId]?.isActive == true) return

        val now = System.currentTimeMillis()
        val cachedItems = _uiState.value.moduleStates[DiscoverModule.Mix]?.itemsByCategoryId?.get(categoryId)
        val hasCachedItems = !cachedItems.isNullOrEmpty()
        val lastFetchAt = mixLastFetchAtMs[categoryId] ?: 0L
        // Example: with cards cached and a last fetch 30,000 ms ago, 30,000 is below 60,000, so no
        // fetch runs. With nothing cached, a fetch runs regardless of time.
        val shouldFetch = !hasCachedItems || (now - lastFetchAt >= MIX_FETCH_TTL_MS)
        if (!shouldFetch) return

        // The fetched page is expected to reach the screen through the database collector, not
        // through this job. This job only updates the timestamp, loading and error flags.
        mixFetchJobs[categoryId] = viewModelScope.launch {
            // When cards are already cached, a refresh runs silently without a spinner.
            markCategoryLoadingIfNoCache(DiscoverModule.Mix, categoryId)
            runCatching {
                combinationSoundRepository.fetchPage(
                    pageNum = PAGE_NUM,
                    pageSize = PAGE_SIZE,
                    categoryId = categoryId
                )
            }.onSuccess {
                // The timestamp is set only on success, so after a failure the next selection
                // retries at once.
                mixLastFetchAtMs[categoryId] = System.currentTimeMillis()
                markCategoryLoading(DiscoverModule.Mix, categoryId, loading = false)
            }.onFailure { throwable ->
                markCategoryError(
                    module = DiscoverModule.Mix,
                    categoryId = categoryId,
                    emptyType = throwable.toDiscoverEmptyType(defaultMessage = "加载官方推荐失败")
                )
            }
        }
    }

    /**
     * This is suspend because it may query icon codes for sounds not yet in `soundIconCache`. It
     * is called from the collector in `ensureObserveMixCombinationSounds`.
     */
    internal suspend fun applyMixCombinationSounds(categoryId: Int, entities: List<CombinationSoundEntity>) {
        // The insertion-ordered set removes duplicates across all combinations. For example,
        // combinations using sounds (5, 9) and (9, null, 12) produce the ids 5, 9 and 12.
        val iconIds = LinkedHashSet<Int>(entities.size * 2)
        entities.forEach { entity ->
            entity.sound1Id?.let(iconIds::add)
            entity.sound2Id?.let(iconIds::add)
            entity.sound3Id?.let(iconIds::add)
        }

        // `containsKey` does not change access order, so only ids that are really missing go into
        // the one batched DAO query.
        val missingIds = iconIds.filter { id -> !soundIconCache.containsKey(id) }
        if (missingIds.isNotEmpty()) {
            val rows = soundDao.getIconCodesByIds(missingIds)
            rows.forEach { row ->
                soundIconCache[row.id] = row.iconCode
            }
            // Drop the least recently used entries once the cache grows too large.
            if (soundIconCache.size > 1_000) {
                // This removes 200 head entries once the cache passes 1,000, which leaves 800 or
                // more entries.
                val entryIterator = soundIconCache.entries.iterator()
                var removedCount = 0
                while (entryIterator.hasNext() && removedCount < 200) {
                    entryIterator.next()
                    entryIterator.remove()
                    removedCount += 1
                }
            }
        }

        // Icons not found in the cache, for example because no database row exists, are skipped by
        // `listOfNotNull`, so a card can show fewer than three icons.
        val cards = entities.map { entity ->
            val voiceImages = listOfNotNull(
                entity.sound1Id?.let(soundIconCache::get),
                entity.sound2Id?.let(soundIconCache::get),
                entity.sound3Id?.let(soundIconCache::get)
            )
            DiscoverCard(
                id = (entity.id + 1_000_000L),
                title = entity.name.orEmpty(),
                subtitle = "混音",
                imageUrl = entity.image,
                imageRef = buildImageRef("combination_cover", entity.id.toLong(), entity.version, entity.image),
                iconCodes = voiceImages,
                isVip = entity.accessType == 1
            )
        }

        // An empty list keeps the spinner, because a network fetch for this category may still be
        // running. That fetch clears the spinner when it ends.
        applyCards(DiscoverModule.Mix, categoryId, cards, clearLoadingWhenEmpty = false)

        // Image prefetch is launched separately so it does not hold up the state update. Mix
        // passes no `maxCount`, unlike the other modules.
        viewModelScope.launch {
            mediaCacheManager.prefetchImageRefs(cards.mapNotNull { it.imageRef })
        }
    }

    /**
     * The collector starts once per category, but the page refresh below runs on every call, which
     * means on every selection of the category.
     */
    private fun ensureObserveMeditations(categoryId: Int) {
        if (categoryId <= 0) return
        if (!meditationJobs.containsKey(categoryId)) {
            markCategoryLoading(DiscoverModule.Meditation, categoryId, loading = true)
            meditationJobs[categoryId] = viewModelScope.launch {
                contentCollectionRepository.observeMeditations(categoryId).collectLatest { entities ->
                    applyMeditations(categoryId, entities)
                }
            }
        }

        // A spinner appears only when there are no cached cards. The refresh result reaches the
        // screen through the `observeMeditations` collector.
        viewModelScope.launch {
            markCategoryLoadingIfNoCache(DiscoverModule.Meditation, categoryId)
            runCatching {
                contentCollectionRepository.refreshMeditationPage(
                    pageNum = PAGE_NUM,
                    pageSize = PAGE_SIZE,
                    categoryId = categoryId
                )
            }.onSuccess {
                markCategoryLoading(DiscoverModule.Meditation, categoryId, loading = false)
            }.onFailure { throwable ->
                markCategoryError(
                    module = DiscoverModule.Meditation,
                    categoryId = categoryId,
                    emptyType = throwable.toDiscoverEmptyType(defaultMessage = "加载冥想失败")
                )
            }
        }
    }

    /**
     * Meditation cards get a tag label from `mapCardTagText` and a `content_cover` image
     * reference.
     */
    internal fun applyMeditations(categoryId: Int, entities: List<ContentCollectionEntity>) {
        val cards = entities.map { entity ->
            DiscoverCard(
                id = entity.id + 3_000_000L,
                title = entity.name.orEmpty(),
                subtitle = entity.cardBrief,
                tag = mapCardTagText(entity.cardTag),
                imageUrl = entity.image,
                imageRef = buildImageRef("content_cover", entity.id.toLong(), entity.version, entity.image),
                iconCodes = emptyList(),
                isVip = entity.accessType == 1
            )
        }
        // An empty list keeps the spinner, because the page refresh in `ensureObserveMeditations`
        // clears it when it ends.
        applyCards(DiscoverModule.Meditation, categoryId, cards, clearLoadingWhenEmpty = false)

        viewModelScope.launch {
            mediaCacheManager.prefetchImageRefs(cards.mapNotNull { it.imageRef }, maxCount = IMAGE_PREFETCH_COUNT)
        }
    }

    /**
     * Breathing is a one-shot load rather than a flow collection. Every call after the previous
     * job has finished loads again, and the repository sees `forceRefresh`.
     */
    private fun ensureObserveBreathing(forceRefresh: Boolean = false) {
        // This check ignores `forceRefresh`, so a forced call made while a load is running is
        // dropped.
        if (breathingLoadJob?.isActive == true) return
        markCategoryLoadingIfNoCache(DiscoverModule.Breathing, BREATHING_CATEGORY_ID)

        breathingLoadJob = viewModelScope.launch {
            runCatching {
                breathingPatternRepository.getPatterns(forceRefresh = forceRefresh)
            }.onSuccess { forms ->
                val cards = forms.mapIndexed { index, pattern ->
                    DiscoverCard(
                        id = if (pattern.id > 0L) {
                            // Patterns with a positive server id get a fixed offset. For example,
                            // id 12 becomes card id 5,000,012.
                            pattern.id + 5_000_000L
                        } else {
                            // Patterns without an id get an id from their code. The mask clears
                            // the sign bit, so the hash part is never negative. For example, a
                            // hash of -1 masks to 2,147,483,647, and 5,500,000 plus the list index
                            // are then added.
                            index + ((pattern.code.hashCode().toLong() and 0x7fffffffL) + 5_500_000L)
                        },
                        title = pattern.title,
                        subtitle = pattern.tagline,
                        imageUrl = pattern.image,
                        imageRef = if (pattern.id > 0L && !pattern.image.isNullOrBlank()) {
                            // An image reference is built only for patterns with a real id and a
                            // non-blank image. The others show `imageUrl` without a cache
                            // reference.
                            ImageResourceRef(
                                resourceType = "breathing_cover",
                                resourceId = pattern.id,
                                version = pattern.version,
                                rawForLegacy = pattern.image
                            )
                        } else {
                            null
                        },
                        routeKey = pattern.code
                    )
                }
                // Breathing cards always go into the fixed category, replacing the whole list each
                // time.
                applyCards(
                    module = DiscoverModule.Breathing,
                    categoryId = BREATHING_CATEGORY_ID,
                    cards = cards,
                    clearLoadingWhenEmpty = true
                )

                viewModelScope.launch {
                    mediaCacheManager.prefetchImageRefs(
                        refs = cards.mapNotNull { it.imageRef },
                        maxCount = IMAGE_PREFETCH_COUNT
                    )
                }
            }.onFailure { throwable ->
                markCategoryError(
                    module = DiscoverModule.Breathing,
                    categoryId = BREATHING_CATEGORY_ID,
                    emptyType = throwable.toDiscoverEmptyType(defaultMessage = "加载呼吸练习失败")
                )
            }
        }
    }

    /**
     * Follows the same pattern as meditations: one collector per category, and a page refresh on
     * every call.
     */
    private fun ensureObserveStories(categoryId: Int) {
        if (categoryId <= 0) return
        if (!storyJobs.containsKey(categoryId)) {
            markCategoryLoading(DiscoverModule.Story, categoryId, loading = true)
            storyJobs[categoryId] = viewModelScope.launch {
                contentCollectionRepository.observeStories(categoryId).collectLatest { entities ->
                    applyStories(categoryId, entities)
                }
            }
        }

        viewModelScope.launch {
            markCategoryLoadingIfNoCache(DiscoverModule.Story, categoryId)
            runCatching {
                contentCollectionRepository.refreshStoryPage(
                    pageNum = PAGE_NUM,
                    pageSize = PAGE_SIZE,
                    categoryId = categoryId
                )
            }.onSuccess {
                markCategoryLoading(DiscoverModule.Story, categoryId, loading = false)
            }.onFailure { throwable ->
                markCategoryError(
                    module = DiscoverModule.Story,
                    categoryId = categoryId,
                    emptyType = throwable.toDiscoverEmptyType(defaultMessage = "加载故事失败")
                )
            }
        }
    }

    /**
     * Story cards differ from meditation cards only in their offset and in carrying
     * `backgroundColor` as the card color.
     */
    internal fun applyStories(categoryId: Int, entities: List<ContentCollectionEntity>) {
        val cards = entities.map { entity ->
            DiscoverCard(
                id = entity.id + 4_000_000L,
                title = entity.name.orEmpty(),
                subtitle = entity.cardBrief,
                tag = mapCardTagText(entity.cardTag),
                imageUrl = entity.image,
                imageRef = buildImageRef("content_cover", entity.id.toLong(), entity.version, entity.image),
                iconCodes = emptyList(),
                isVip = entity.accessType == 1,
                colorHex = entity.backgroundColor
            )
        }
        // An empty list keeps the spinner, because the page refresh in `ensureObserveStories`
        // clears it when it ends.
        applyCards(DiscoverModule.Story, categoryId, cards, clearLoadingWhenEmpty = false)

        viewModelScope.launch {
            mediaCacheManager.prefetchImageRefs(cards.mapNotNull { it.imageRef }, maxCount = IMAGE_PREFETCH_COUNT)
        }
    }

    /**
     * The common sink for every module. It replaces the category's cards, marks the category
     * loaded, and clears its error once cards exist. Loading is cleared when there are cards, or
     * when the caller says an empty result is final.
     */
    private fun applyCards(
        module: DiscoverModule,
        categoryId: Int,
        cards: List<DiscoverCard>,
        clearLoadingWhenEmpty: Boolean
    ) {
        _uiState.update { old ->
            val map = old.moduleStates.toMutableMap()
            val current = map[module] ?: DiscoverModuleState()

            val nextCache = current.itemsByCategoryId.toMutableMap()
            nextCache[categoryId] = cards

            // Example: Mix calls with an empty list while a fetch is running, so the spinner
            // stays. White noise calls with an empty list, so the spinner is removed.
            val shouldClearLoading = cards.isNotEmpty() || clearLoadingWhenEmpty
            val nextLoading = if (shouldClearLoading) {
                current.loadingCategoryIds - categoryId
            } else {
                current.loadingCategoryIds
            }
            val nextEmptyTypes = current.categoryEmptyTypes.toMutableMap()
            // An empty list does not clear a recorded category error, so a failed refresh followed
            // by an empty database emission still shows the error.
            if (cards.isNotEmpty()) {
                nextEmptyTypes.remove(categoryId)
            }

            map[module] = current.copy(
                itemsByCategoryId = nextCache,
                loadedCategoryIds = current.loadedCategoryIds + categoryId,
                loadingCategoryIds = nextLoading,
                categoryEmptyTypes = nextEmptyTypes
            )
            // Non-empty cards also clear the screen-level empty type that `finishInitialLoad` may
            // have set.
            old.copy(
                moduleStates = map,
                emptyType = if (cards.isNotEmpty()) null else old.emptyType
            )
        }
        // This runs as a separate update after the card write, so readiness is based on the state
        // that already holds the new cards.
        updateGlobalReadinessFromLocalData()
    }

    /**
     * Used before network refreshes so that an update of visible content does not cover it with a
     * spinner.
     */
    private fun markCategoryLoadingIfNoCache(module: DiscoverModule, categoryId: Int) {
        val cachedItems = _uiState.value.moduleStates[module]?.itemsByCategoryId?.get(categoryId)
        if (!cachedItems.isNullOrEmpty()) {
            return
        }
        markCategoryLoading(module, categoryId, loading = true)
    }

    /**
     * Loading ids are a set, so marking the same category twice and then clearing it once leaves
     * it not loading.
     */
    private fun markCategoryLoading(module: DiscoverModule, categoryId: Int, loading: Boolean) {
        _uiState.update { old ->
            val map = old.moduleStates.toMutableMap()
            val current = map[module] ?: DiscoverModuleState()
            val nextLoading = if (loading) {
                current.loadingCategoryIds + categoryId
            } else {
                current.loadingCategoryIds - categoryId
            }
            map[module] = current.copy(loadingCategoryIds = nextLoading)
            old.copy(moduleStates = map)
        }
    }

    /**
     * Ends loading for a category after a failed network call and marks it loaded, so the UI can
     * stop showing the spinner.
     */
    private fun markCategoryError(
        module: DiscoverModule,
        categoryId: Int,
        emptyType: DiscoverEmptyType
    ) {
        _uiState.update { old ->
            val map = old.moduleStates.toMutableMap()
            val current = map[module] ?: DiscoverModuleState()
            // When cards are cached, the error is hidden and the old cards stay visible. The error
            // type is stored only when there is nothing to show.
            val hasCachedItems = current.itemsByCategoryId[categoryId].orEmpty().isNotEmpty()
            val nextEmptyTypes = current.categoryEmptyTypes.toMutableMap()
            if (hasCachedItems) {
                nextEmptyTypes.remove(categoryId)
            } else {
                nextEmptyTypes[categoryId] = emptyType
            }
            map[module] = current.copy(
                loadedCategoryIds = current.loadedCategoryIds + categoryId,
                loadingCategoryIds = current.loadingCategoryIds - categoryId,
                categoryEmptyTypes = nextEmptyTypes
            )
            old.copy(moduleStates = map)
        }
        // If the failure happens before anything became ready, it also ends the initial load.
        finishInitialLoadIfNothingCanRender(emptyType)
    }

    private fun finishInitialLoadIfNothingCanRender(emptyType: DiscoverEmptyType) {
        _uiState.update { old ->
            if (hasAnyLocalDiscoverData(old) || old.hasListReady) {
                old
            } else {
                old.copy(
                    isInitialLoading = false,
                    hasListReady = true,
                    emptyType = emptyType
                )
            }
        }
    }

    /**
     * Builds the cache key for a cover image.
     */
    private fun buildImageRef(
        resourceType: String,
        resourceId: Long,
        version: Int?,
        rawImage: String?
    ): ImageResourceRef? {
        // Returns null only when there is neither a positive id nor a non-blank raw image. A
        // missing version becomes 0.
        if (resourceId <= 0L && rawImage.isNullOrBlank()) return null
        return ImageResourceRef(
            resourceType = resourceType,
            resourceId = resourceId,
            version = version ?: 0,
            rawForLegacy = rawImage
        )
    }

    /**
     * The tag is trimmed before matching, so " 2 " matches "2". Values other than "1", "2" and
     * "3", including null, give no tag.
     */
    private fun mapCardTagText(cardTag: String?): String? {
        return when (cardTag?.trim()) {
            "1" -> "免费"
            "2" -> "限时免费"
            "3" -> "上新"
            else -> null
        }
    }

    /**
     * Fills a selection only for the currently selected module, and only when its id is -1 and a
     * category exists. In every other case the same state object is returned unchanged.
     */
    private fun ensureSelectedCategory(state: DiscoverUiState): DiscoverUiState {
        val currentModule = state.selectedModule
        val map = state.moduleStates.toMutableMap()
        val currentState = map[currentModule] ?: return state
        if (currentState.selectedCategoryId != -1) return state
        val first = currentState.categories.firstOrNull() ?: return state
        map[currentModule] = currentState.copy(selectedCategoryId = first.id)
        return state.copy(moduleStates = map)
    }

    private fun handleMixClick(itemId: Long) {
        // Reverses the Mix offset. For example, card id 1,000,045 gives mix 45. Ids at or below
        // the offset are ignored, and so is a mix that is already loading.
        val mixId = itemId - 1_000_000L
        if (mixId <= 0L || _uiState.value.loadingMixIds.contains(mixId)) return

        // The same preset mix is already loaded in the player, so just open it.
        val current = playbackManager.state.value
        // All four conditions must hold, so a player holding other content, another mix, another
        // target type, or no sounds goes through a normal launch.
        if (current.contentType == null && current.presetMixId == mixId && current.presetMixTargetType == TARGET_TYPE_COMBINATION_SOUND && current.whiteNoises.isNotEmpty()) {
            // While a preview is playing, the click does nothing: it neither navigates nor
            // relaunches.
            if (current.whiteNoises.any { it.isPreview }) return
            viewModelScope.launch {
                _effect.emit(DiscoverUiEffect.NavigateToPlayer(type = "mix", id = mixId))
            }
            return
        }

        // `loadingMixIds` is set first, so a second click on the same mix returns early at the
        // check above until `finally` clears it.
        viewModelScope.launch {
            markMixLoading(mixId, loading = true)
            playbackManager.clearPlaybackError()
            try {
                // Only a full launch navigates to the player. A preview result keeps the user on
                // this screen.
                when (val result = mixPlaybackLauncher.launchPresetMix(mixId)) {
                    is MixPlaybackLaunchResult.Full -> {
                        _effect.emit(DiscoverUiEffect.NavigateToPlayer(type = "mix", id = mixId))
                    }

                    is MixPlaybackLaunchResult.Preview -> Unit
                }
            } catch (throwable: Throwable) {
                playbackManager.reportPlaybackError(
                    throwable.toDiscoverToastMessage(defaultMessage = "播放失败，请稍后重试")
                )
            } finally {
                // This always runs, so a failed or preview launch still clears the loading mark.
                markMixLoading(mixId, loading = false)
            }
        }
    }

    /**
     * Picks a random set of playable sounds and replaces the current white-noise mix with it.
     * `isRandomCombining` and `randomLoadingWhiteNoiseIds` mark the run in the UI state while it
     * is in progress.
     */
    private fun handleRandomCombination() {
        val currentState = _uiState.value
        // A random run is refused while another is running, while a preview is loading, or outside
        // the free-combination tab of Sound.
        if (
            currentState.isRandomCombining ||
            currentState.loadingWhiteNoiseIds.isNotEmpty() ||
            currentState.selectedPrimaryTab != DiscoverPrimaryTab.Sound ||
            currentState.selectedSoundTab != DiscoverSoundTab.FreeCombination
        ) {
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isRandomCombining = true) }
            try {
                val activeState = _uiState.value
                // VIP status is read after the combining flag is set. Non-VIP users only get
                // sounds whose `accessType` is not 1.
                val candidates = soundDao.getAllEnabledOnce()
                    .filter { sound ->
                        sound.isEnabled == 1 && (activeState.isVip || sound.accessType != 1)
                    }

                if (candidates.isEmpty()) {
                    val message = if (activeState.isVip) "暂无可随机播放的声音" else "暂无可随机播放的免费声音"
                    _effect.emit(DiscoverUiEffect.ShowToast(message))
                    // Returning here still runs the `finally` block, so the combining flags are
                    // reset.
                    return@launch
                }

                // Sounds that are playing now are passed along so the selection can prefer others.
                val currentIds = playbackManager.state.value.whiteNoises.map { it.soundId }.toSet()
                val selected = selectRandomCombination(
                    candidates = candidates,
                    currentIds = currentIds,
                    lastIds = activeState.lastRandomCombinationIds
                )
                // These ids lock the matching white-noise cards against taps while the launcher
                // runs, as checked in `handleWhiteNoiseClick`.
                val selectedSoundIds = selected.map { it.id.toLong() }.toSet()
                _uiState.update {
                    it.copy(randomLoadingWhiteNoiseIds = selectedSoundIds)
                }

                playbackManager.clearPlaybackError()
                // The ids the launcher reports as played, not the ids selected, are stored as the
                // last combination for the next run to avoid.
                val playedSoundIds = randomCombinationPlaybackLauncher.replaceCombination(selected)

                soundPreviewManager.dismissPreview(stopPlayback = false)
                _uiState.update { it.copy(lastRandomCombinationIds = playedSoundIds.toSet()) }
            } catch (throwable: Throwable) {
                _effect.emit(
                    DiscoverUiEffect.ShowToast(
                        throwable.toDiscoverToastMessage(defaultMessage = "随机组合播放失败，请稍后重试")
                    )
                )
            } finally {
                // This runs on success, on failure and on the early return, so the screen is never
                // left locked in combining.
                _uiState.update {
                    it.copy(
                        isRandomCombining = false,
                        randomLoadingWhiteNoiseIds = emptySet()
                    )
                }
            }
        }
    }

    /**
     * Returns up to three sounds and prefers sounds not currently playing. It tries up to eight
     * shuffles to avoid giving back exactly the last combination.
     */
    private fun selectRandomCombination(
        candidates: List<SoundEntity>,
        currentIds: Set<Long>,
        lastIds: Set<Long>
    ): List<SoundEntity> {
        val targetCount = minOf(RANDOM_COMBINATION_COUNT, candidates.size)
        val notCurrent = candidates.filter { sound -> sound.id.toLong() !in currentIds }
        // Example: with 5 candidates of which 2 are playing, 3 remain and the target is 3, so only
        // the non-playing ones are used. With 4 candidates of which 2 are playing, only 2 remain,
        // so all 4 are used.
        val source = if (notCurrent.size >= targetCount) notCurrent else candidates

        // Try a few shuffles to avoid repeating the previous combination.
        repeat(8) {
            val attempt = source.shuffled().take(targetCount)
            val attemptIds = attempt.map { it.id.toLong() }.toSet()
            if (attemptIds != lastIds) {
                return attempt
            }
        }

        // If all eight tries matched the last set, as when only one combination is possible, that
        // same set is returned.
        return source.shuffled().take(targetCount)
    }

    private fun handleWhiteNoiseClick(itemId: Long) {
        // Reverses the white-noise offset. For example, card id 2,000,042 gives sound 42.
        val soundId = itemId - 2_000_000L
        if (soundId <= 0L) return

        val currentState = _uiState.value
        // Taps are refused during a random run, or while this sound is loading for a preview or a
        // random combination.
        val isLocked = currentState.isRandomCombining ||
            currentState.loadingWhiteNoiseIds.contains(soundId) ||
            currentState.randomLoadingWhiteNoiseIds.contains(soundId)
        if (isLocked) return

        viewModelScope.launch {
            runCatching {
                // A sound that is not found still plays as a preview. It gets an empty title
                // replaced by a fallback and is treated as enabled.
                val sound = findSoundEntity(soundId.toInt())
                soundPreviewManager.playOrToggle(
                    SoundPreviewMeta(
                        soundId = soundId,
                        title = sound?.name.orEmpty().ifBlank { "白噪音" },
                        iconCode = sound?.iconCode,
                        colorHex = sound?.color,
                        isEnabled = sound?.isEnabled ?: 1
                    )
                )
            }.onFailure { throwable ->
                _effect.emit(
                    DiscoverUiEffect.ShowToast(
                        throwable.toDiscoverToastMessage(defaultMessage = "播放失败，请稍后重试")
                    )
                )
            }
        }
    }

    /**
     * Returns the old state unchanged when the set does not change, so no new state is emitted.
     */
    private fun markMixLoading(mixId: Long, loading: Boolean) {
        _uiState.update { old ->
            val updated = if (loading) old.loadingMixIds + mixId else old.loadingMixIds - mixId
            if (updated == old.loadingMixIds) old else old.copy(loadingMixIds = updated)
        }
    }

    /**
     * Messages containing one of the listed substrings are shown as they are. Every other error is
     * turned into text by `RequestErrorMessageResolver` with the given default.
     */
    private fun Throwable.toDiscoverToastMessage(defaultMessage: String): String {
        val message = this.message?.trim().orEmpty()
        return when {
            message.contains("当前无网络") -> message
            message.contains("尚未缓存") -> message
            message.contains("缓存文件已失效") -> message
            message.contains("资源暂不可用") -> message
            message.contains("随机组合") -> message
            else -> RequestErrorMessageResolver.resolve(this, defaultMessage)
        }
    }

    /**
     * First searches only the white-noise categories that already have cached cards, querying one
     * category at a time until the sound is found, and then falls back to a lookup by id.
     */
    private suspend fun findSoundEntity(soundId: Int): SoundEntity? {
        val relatedEntity = _uiState.value.moduleStates[DiscoverModule.WhiteNoise]
            ?.itemsByCategoryId
            ?.keys
            ?.firstNotNullOfOrNull { categoryId ->
                soundDao.getByCategoryIdOnce(categoryId).firstOrNull { it.id == soundId }
            }
        return relatedEntity ?: soundDao.getByIdsOnce(listOf(soundId)).firstOrNull()
    }

    /**
     * Offline always wins, before the resolver is consulted. When online, the resolver's category
     * maps to network error, server maintenance or a general load error.
     */
    private fun Throwable.toDiscoverEmptyType(defaultMessage: String): DiscoverEmptyType {
        if (!networkStatusProvider.isConnected()) {
            return DiscoverEmptyType.NETWORK_ERROR
        }
        return when (RequestErrorMessageResolver.resolveResult(this, defaultMessage).category) {
            RequestErrorCategory.NETWORK -> DiscoverEmptyType.NETWORK_ERROR
            RequestErrorCategory.SERVER -> DiscoverEmptyType.SERVER_MAINTENANCE
            RequestErrorCategory.OTHER -> DiscoverEmptyType.LOAD_ERROR
        }
    }

    /**
     * Breathing's category does not count, because it is always seeded by `emptyModuleStates`.
     * Counting it would make every reset state look like it already had data.
     */
    private fun hasAnyLocalDiscoverData(state: DiscoverUiState): Boolean {
        return state.moduleStates.isNotEmpty() && state.moduleStates.any { (module, moduleState) ->
            val hasCards = moduleState.itemsByCategoryId.values.any { cards -> cards.isNotEmpty() }
            val hasCategories = if (module == DiscoverModule.Breathing) false else {
                moduleState.categories.isNotEmpty()
            }
            hasCards || hasCategories
        }
    }

    /**
     * This is the logical opposite of `hasAnyLocalDiscoverData`, except that an empty module map
     * counts as completely empty here.
     */
    private fun isCompletelyEmpty(state: DiscoverUiState): Boolean {
        return state.moduleStates.isEmpty() || state.moduleStates.all { (module, moduleState) ->
            val hasCards = moduleState.itemsByCategoryId.values.any { cards -> cards.isNotEmpty() }
            val hasCategories = if (module == DiscoverModule.Breathing) false else {
                moduleState.categories.isNotEmpty()
            }
            !hasCards && !hasCategories
        }
    }

    /**
     * Every page request asks for page 1 with 50 items. Prefetch is capped at 8 images for
     * meditation, breathing and story, and a Mix page refetch is allowed after 60,000 ms.
     */
    private companion object {
        private const val BREATHING_CATEGORY_ID = 1
        private const val PAGE_NUM = 1
        private const val PAGE_SIZE = 50
        private const val INITIAL_SETTLE_DELAY_MS = 360L
        private const val TARGET_TYPE_COMBINATION_SOUND = 1
        private const val RANDOM_COMBINATION_COUNT = 3
        private const val IMAGE_PREFETCH_COUNT = 8
        private const val MIX_FETCH_TTL_MS = 60_000L
    }
}
