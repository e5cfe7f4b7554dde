/*
 * Holds the discover screen's state in one immutable value: the tab and module lists with the
 * current choices, per-module state, and white noise playback, pause, loading and volume keyed by
 * sound ID. It also tracks mixes loading, random-combination progress, VIP status and list
 * readiness. Since it is a data class, any change produces a new copy.
 */
package com.jalvirix.rumian.feature.discover

/**
 * With no arguments you get the Sound tab, the Official sound tab and the Mix module selected,
 * isInitialLoading true, hasListReady false and every set and map empty. The ID sets are
 * independent, so nothing here stops one ID from being in more than one of them.
 */
data class DiscoverUiState(
    val primaryTabs: List<DiscoverPrimaryTab> = listOf(
        DiscoverPrimaryTab.Sound,
        DiscoverPrimaryTab.Meditation,
        DiscoverPrimaryTab.Story,
        DiscoverPrimaryTab.Breathing
    ),
    val selectedPrimaryTab: DiscoverPrimaryTab = DiscoverPrimaryTab.Sound,
    val soundTabs: List<DiscoverSoundTab> = listOf(
        DiscoverSoundTab.Official,
        DiscoverSoundTab.FreeCombination
    ),
    val selectedSoundTab: DiscoverSoundTab = DiscoverSoundTab.Official,
    val modules: List<DiscoverModule> = listOf(
        DiscoverModule.Mix,
        DiscoverModule.WhiteNoise,
        DiscoverModule.Meditation,
        DiscoverModule.Story,
        DiscoverModule.Breathing
    ),
    val selectedModule: DiscoverModule = DiscoverModule.Mix,
    val moduleStates: Map<DiscoverModule, DiscoverModuleState> = emptyMap(),
    /** 播放中的纯白噪音。 */
    val playingWhiteNoiseIds: Set<Long> = emptySet(),
    /** 已暂停的纯白噪音。 */
    val pausedWhiteNoiseIds: Set<Long> = emptySet(),
    /** 加载中的纯白噪音。 */
    val loadingWhiteNoiseIds: Set<Long> = emptySet(),
    /** 纯白噪音的音量，按声音 ID。 */
    val whiteNoiseVolumes: Map<Long, Int> = emptyMap(),
    val loadingMixIds: Set<Long> = emptySet(),
    val isRandomCombining: Boolean = false,
    /** 随机组合过程中加载中的纯白噪音。 */
    val randomLoadingWhiteNoiseIds: Set<Long> = emptySet(),
    /** 最近一次随机组合的声音 ID 集合。 */
    val lastRandomCombinationIds: Set<Long> = emptySet(),
    val isVip: Boolean = false,
    val isInitialLoading: Boolean = true,
    val hasListReady: Boolean = false,
    val emptyType: DiscoverEmptyType? = null
)
