/*
 * Builds DiscoverViewModel objects for Dagger. The constructor, or create(), stores fifteen
 * javax.inject.Provider handles. Each get() call then takes one value from every provider and
 * passes them in a fixed order to newInstance, which calls the DiscoverViewModel constructor.
 * Nothing is cached here, so every get() returns a new DiscoverViewModel. newInstance can also be
 * called directly with dependencies that are already built, bypassing the providers.
 */
package com.jalvirix.rumian.feature.discover;

import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager;
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.launcher.RandomCombinationPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.capability.playback.preview.SoundPreviewManager;
import com.jalvirix.rumian.core.database.dao.CategoryDao;
import com.jalvirix.rumian.core.database.dao.SoundDao;
import com.jalvirix.rumian.core.network.NetworkStatusProvider;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.breathing.BreathingPatternRepository;
import com.jalvirix.rumian.data.repository.content.CategorySyncRepository;
import com.jalvirix.rumian.data.repository.content.CombinationSoundRepository;
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository;
import com.jalvirix.rumian.data.repository.content.SleepBackgroundSoundRepository;
import com.jalvirix.rumian.data.repository.content.SoundSyncRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DiscoverViewModel_Factory implements Factory<DiscoverViewModel> {
  /**
   * The fifteen provider fields are final and set once in the constructor. Their order matches the
   * parameter order of the constructor, create(), get() and newInstance(), so all of these lists
   * must change together when a dependency is added or removed.
   */
  private final Provider<CategoryDao> categoryDaoProvider;

  private final Provider<SoundDao> soundDaoProvider;

  private final Provider<CategorySyncRepository> categorySyncRepositoryProvider;

  private final Provider<SoundSyncRepository> soundSyncRepositoryProvider;

  private final Provider<SleepBackgroundSoundRepository> sleepBackgroundSoundRepositoryProvider;

  private final Provider<CombinationSoundRepository> combinationSoundRepositoryProvider;

  private final Provider<ContentCollectionRepository> contentCollectionRepositoryProvider;

  private final Provider<BreathingPatternRepository> breathingPatternRepositoryProvider;

  private final Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider;

  private final Provider<RandomCombinationPlaybackLauncher> randomCombinationPlaybackLauncherProvider;

  /**
   * Supplies the AudioPlaybackManager, which is passed on as the playbackManager argument, the
   * eleventh of fifteen.
   */
  private final Provider<AudioPlaybackManager> playbackManagerProvider;

  private final Provider<SoundPreviewManager> soundPreviewManagerProvider;

  private final Provider<MediaCacheManager> mediaCacheManagerProvider;

  /**
   * This field is itself a Provider whose get() yields a NetworkStatusProvider. The view model
   * therefore receives that unwrapped value, not the Provider object.
   */
  private final Provider<NetworkStatusProvider> networkStatusProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  /**
   * Only stores the handles and asks no provider for a value, so building the factory never builds
   * a dependency. A null provider is accepted here and fails with a NullPointerException only when
   * get() calls it.
   */
  public DiscoverViewModel_Factory(Provider<CategoryDao> categoryDaoProvider,
      Provider<SoundDao> soundDaoProvider,
      Provider<CategorySyncRepository> categorySyncRepositoryProvider,
      Provider<SoundSyncRepository> soundSyncRepositoryProvider,
      Provider<SleepBackgroundSoundRepository> sleepBackgroundSoundRepositoryProvider,
      Provider<CombinationSoundRepository> combinationSoundRepositoryProvider,
      Provider<ContentCollectionRepository> contentCollectionRepositoryProvider,
      Provider<BreathingPatternRepository> breathingPatternRepositoryProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<RandomCombinationPlaybackLauncher> randomCombinationPlaybackLauncherProvider,
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<SoundPreviewManager> soundPreviewManagerProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    this.categoryDaoProvider = categoryDaoProvider;
    this.soundDaoProvider = soundDaoProvider;
    this.categorySyncRepositoryProvider = categorySyncRepositoryProvider;
    this.soundSyncRepositoryProvider = soundSyncRepositoryProvider;
    this.sleepBackgroundSoundRepositoryProvider = sleepBackgroundSoundRepositoryProvider;
    this.combinationSoundRepositoryProvider = combinationSoundRepositoryProvider;
    this.contentCollectionRepositoryProvider = contentCollectionRepositoryProvider;
    this.breathingPatternRepositoryProvider = breathingPatternRepositoryProvider;
    this.mixPlaybackLauncherProvider = mixPlaybackLauncherProvider;
    this.randomCombinationPlaybackLauncherProvider = randomCombinationPlaybackLauncherProvider;
    this.playbackManagerProvider = playbackManagerProvider;
    this.soundPreviewManagerProvider = soundPreviewManagerProvider;
    this.mediaCacheManagerProvider = mediaCacheManagerProvider;
    this.networkStatusProvider = networkStatusProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  /**
   * Dagger's Factory extends Provider, so this is the method the injector calls whenever a
   * DiscoverViewModel is needed.
   */
  @Override
  public DiscoverViewModel get() {
    // Java evaluates the fifteen provider.get() calls left to right, in parameter order. If one
    // throws, the later providers are never queried and no view model is built. Whether two view
    // models share a dependency is decided by each provider's own scoping, not by this factory.
    return newInstance(categoryDaoProvider.get(), soundDaoProvider.get(), categorySyncRepositoryProvider.get(), soundSyncRepositoryProvider.get(), sleepBackgroundSoundRepositoryProvider.get(), combinationSoundRepositoryProvider.get(), contentCollectionRepositoryProvider.get(), breathingPatternRepositoryProvider.get(), mixPlaybackLauncherProvider.get(), randomCombinationPlaybackLauncherProvider.get(), playbackManagerProvider.get(), soundPreviewManagerProvider.get(), mediaCacheManagerProvider.get(), networkStatusProvider.get(), userSessionManagerProvider.get());
  }

  /**
   * Takes the same fifteen providers in the same order as the constructor and wraps them without
   * checking them.
   */
  public static DiscoverViewModel_Factory create(Provider<CategoryDao> categoryDaoProvider,
      Provider<SoundDao> soundDaoProvider,
      Provider<CategorySyncRepository> categorySyncRepositoryProvider,
      Provider<SoundSyncRepository> soundSyncRepositoryProvider,
      Provider<SleepBackgroundSoundRepository> sleepBackgroundSoundRepositoryProvider,
      Provider<CombinationSoundRepository> combinationSoundRepositoryProvider,
      Provider<ContentCollectionRepository> contentCollectionRepositoryProvider,
      Provider<BreathingPatternRepository> breathingPatternRepositoryProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<RandomCombinationPlaybackLauncher> randomCombinationPlaybackLauncherProvider,
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<SoundPreviewManager> soundPreviewManagerProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    // Each call builds a separate factory instance rather than returning a shared one, unlike the
    // no-argument create() of the key-module factory.
    return new DiscoverViewModel_Factory(categoryDaoProvider, soundDaoProvider, categorySyncRepositoryProvider, soundSyncRepositoryProvider, sleepBackgroundSoundRepositoryProvider, combinationSoundRepositoryProvider, contentCollectionRepositoryProvider, breathingPatternRepositoryProvider, mixPlaybackLauncherProvider, randomCombinationPlaybackLauncherProvider, playbackManagerProvider, soundPreviewManagerProvider, mediaCacheManagerProvider, networkStatusProvider, userSessionManagerProvider);
  }

  /**
   * Forwards the already resolved dependencies unchanged and in the same order to the
   * DiscoverViewModel constructor, adding no checks of its own. Because every parameter has a
   * distinct type, a swapped argument fails to compile rather than silently misplacing a
   * dependency.
   */
  public static DiscoverViewModel newInstance(CategoryDao categoryDao, SoundDao soundDao,
      CategorySyncRepository categorySyncRepository, SoundSyncRepository soundSyncRepository,
      SleepBackgroundSoundRepository sleepBackgroundSoundRepository,
      CombinationSoundRepository combinationSoundRepository,
      ContentCollectionRepository contentCollectionRepository,
      BreathingPatternRepository breathingPatternRepository,
      MixPlaybackLauncher mixPlaybackLauncher,
      RandomCombinationPlaybackLauncher randomCombinationPlaybackLauncher,
      AudioPlaybackManager playbackManager, SoundPreviewManager soundPreviewManager,
      MediaCacheManager mediaCacheManager, NetworkStatusProvider networkStatusProvider,
      UserSessionManager userSessionManager) {
    return new DiscoverViewModel(categoryDao, soundDao, categorySyncRepository, soundSyncRepository, sleepBackgroundSoundRepository, combinationSoundRepository, contentCollectionRepository, breathingPatternRepository, mixPlaybackLauncher, randomCombinationPlaybackLauncher, playbackManager, soundPreviewManager, mediaCacheManager, networkStatusProvider, userSessionManager);
  }
}
