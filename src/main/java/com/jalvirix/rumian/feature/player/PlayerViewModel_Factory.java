/*
 * Builds PlayerViewModel instances for Dagger from eighteen dependencies. The factory holds one
 * Provider per dependency. get() asks every provider for a value in a fixed order and hands the
 * results to newInstance, which calls the PlayerViewModel constructor. create() is a static route
 * to the same constructor, and newInstance can be used on its own when the dependencies are
 * already in hand. Each dependency holds the same position in the fields, both parameter lists and
 * both argument lists, so all of them must change together.
 */
package com.jalvirix.rumian.feature.player;

import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager;
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.capability.playback.session.PlaybackSessionController;
import com.jalvirix.rumian.capability.playback.usecase.ContentBackgroundSoundPreparer;
import com.jalvirix.rumian.capability.playback.usecase.ResetMixSettingsUseCase;
import com.jalvirix.rumian.core.database.dao.AudioDao;
import com.jalvirix.rumian.core.database.dao.CombinationSoundDao;
import com.jalvirix.rumian.core.database.dao.SoundDao;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.content.CombinationSoundRepository;
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository;
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository;
import com.jalvirix.rumian.data.repository.content.SleepBackgroundSoundRepository;
import com.jalvirix.rumian.data.repository.content.SoundSyncRepository;
import com.jalvirix.rumian.data.repository.content.UserCombinationSoundRepository;
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository;
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  /**
   * Each field keeps a Provider rather than a resolved object, so nothing is looked up when the
   * factory is built; a lookup happens only inside get(). The eighteen fields below follow the
   * same order as the constructor parameters that fill them.
   */
  private final Provider<AudioPlaybackManager> playbackProvider;

  private final Provider<PlaybackSessionController> sessionControllerProvider;

  private final Provider<CombinationSoundDao> combinationDaoProvider;

  private final Provider<SoundDao> soundDaoProvider;

  private final Provider<AudioDao> audioDaoProvider;

  private final Provider<ContentCollectionRepository> contentCollectionRepositoryProvider;

  private final Provider<MediaCacheManager> mediaCacheManagerProvider;

  private final Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider;

  private final Provider<SleepBackgroundSoundRepository> sleepBackgroundSoundRepositoryProvider;

  private final Provider<SoundSyncRepository> soundSyncRepositoryProvider;

  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  private final Provider<UserCombinationSoundRepository> userCombinationSoundRepositoryProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<CombinationSoundRepository> combinationSoundRepositoryProvider;

  private final Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider;

  private final Provider<ContentBackgroundSoundPreparer> contentBackgroundSoundPreparerProvider;

  private final Provider<ResetMixSettingsUseCase> resetMixSettingsUseCaseProvider;

  public PlayerViewModel_Factory(Provider<AudioPlaybackManager> playbackProvider,
      Provider<PlaybackSessionController> sessionControllerProvider,
      Provider<CombinationSoundDao> combinationDaoProvider, Provider<SoundDao> soundDaoProvider,
      Provider<AudioDao> audioDaoProvider,
      Provider<ContentCollectionRepository> contentCollectionRepositoryProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider,
      Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider,
      Provider<SleepBackgroundSoundRepository> sleepBackgroundSoundRepositoryProvider,
      Provider<SoundSyncRepository> soundSyncRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<UserCombinationSoundRepository> userCombinationSoundRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<CombinationSoundRepository> combinationSoundRepositoryProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<ContentBackgroundSoundPreparer> contentBackgroundSoundPreparerProvider,
      Provider<ResetMixSettingsUseCase> resetMixSettingsUseCaseProvider) {
    // The constructor only stores references and calls no provider. Nothing is checked for null
    // here, so a null provider shows up only when get() dereferences it and throws a
    // NullPointerException, and no view model is built on that call.
    this.playbackProvider = playbackProvider;
    this.sessionControllerProvider = sessionControllerProvider;
    this.combinationDaoProvider = combinationDaoProvider;
    this.soundDaoProvider = soundDaoProvider;
    this.audioDaoProvider = audioDaoProvider;
    this.contentCollectionRepositoryProvider = contentCollectionRepositoryProvider;
    this.mediaCacheManagerProvider = mediaCacheManagerProvider;
    this.playbackResourceRepositoryProvider = playbackResourceRepositoryProvider;
    this.sleepBackgroundSoundRepositoryProvider = sleepBackgroundSoundRepositoryProvider;
    this.soundSyncRepositoryProvider = soundSyncRepositoryProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.userCombinationSoundRepositoryProvider = userCombinationSoundRepositoryProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.combinationSoundRepositoryProvider = combinationSoundRepositoryProvider;
    this.mixPlaybackLauncherProvider = mixPlaybackLauncherProvider;
    this.contentBackgroundSoundPreparerProvider = contentBackgroundSoundPreparerProvider;
    this.resetMixSettingsUseCaseProvider = resetMixSettingsUseCaseProvider;
  }

  /**
   * Resolves a fresh set of dependencies on every call. Java evaluates the arguments left to
   * right, so the providers are asked in the written order, from playbackProvider to
   * resetMixSettingsUseCaseProvider. Two calls make 36 provider lookups in total, 18 each. Whether
   * two calls share the same dependency objects depends on each provider, not on this factory. If
   * any provider throws, the ones after it are not asked and no PlayerViewModel is created.
   */
  @Override
  public PlayerViewModel get() {
    return newInstance(playbackProvider.get(), sessionControllerProvider.get(), combinationDaoProvider.get(), soundDaoProvider.get(), audioDaoProvider.get(), contentCollectionRepositoryProvider.get(), mediaCacheManagerProvider.get(), playbackResourceRepositoryProvider.get(), sleepBackgroundSoundRepositoryProvider.get(), soundSyncRepositoryProvider.get(), favoriteRepositoryProvider.get(), userCombinationSoundRepositoryProvider.get(), playlistRepositoryProvider.get(), userSessionManagerProvider.get(), combinationSoundRepositoryProvider.get(), mixPlaybackLauncherProvider.get(), contentBackgroundSoundPreparerProvider.get(), resetMixSettingsUseCaseProvider.get());
  }

  /**
   * Static entry point that wraps the given providers in a new factory. It does exactly what the
   * constructor does and keeps the same parameter order, so an argument list written for one fits
   * the other unchanged. Each call returns a separate factory instance.
   */
  public static PlayerViewModel_Factory create(Provider<AudioPlaybackManager> playbackProvider,
      Provider<PlaybackSessionController> sessionControllerProvider,
      Provider<CombinationSoundDao> combinationDaoProvider, Provider<SoundDao> soundDaoProvider,
      Provider<AudioDao> audioDaoProvider,
      Provider<ContentCollectionRepository> contentCollectionRepositoryProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider,
      Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider,
      Provider<SleepBackgroundSoundRepository> sleepBackgroundSoundRepositoryProvider,
      Provider<SoundSyncRepository> soundSyncRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<UserCombinationSoundRepository> userCombinationSoundRepositoryProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<CombinationSoundRepository> combinationSoundRepositoryProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<ContentBackgroundSoundPreparer> contentBackgroundSoundPreparerProvider,
      Provider<ResetMixSettingsUseCase> resetMixSettingsUseCaseProvider) {
    return new PlayerViewModel_Factory(playbackProvider, sessionControllerProvider, combinationDaoProvider, soundDaoProvider, audioDaoProvider, contentCollectionRepositoryProvider, mediaCacheManagerProvider, playbackResourceRepositoryProvider, sleepBackgroundSoundRepositoryProvider, soundSyncRepositoryProvider, favoriteRepositoryProvider, userCombinationSoundRepositoryProvider, playlistRepositoryProvider, userSessionManagerProvider, combinationSoundRepositoryProvider, mixPlaybackLauncherProvider, contentBackgroundSoundPreparerProvider, resetMixSettingsUseCaseProvider);
  }

  /**
   * Builds a PlayerViewModel straight from already-resolved objects with no provider involved, so
   * callers can supply the dependencies by hand. Arguments are positional and pass through in the
   * same order to the PlayerViewModel constructor. The eighteen declared parameter types all
   * differ, so swapping two arguments fails to compile unless one type can be assigned to the
   * other. Adding or removing a dependency means editing this list, the constructor call below,
   * get(), create(), the constructor and the fields in matching positions.
   */
  public static PlayerViewModel newInstance(AudioPlaybackManager playback,
      PlaybackSessionController sessionController, CombinationSoundDao combinationDao,
      SoundDao soundDao, AudioDao audioDao,
      ContentCollectionRepository contentCollectionRepository, MediaCacheManager mediaCacheManager,
      PlaybackResourceRepository playbackResourceRepository,
      SleepBackgroundSoundRepository sleepBackgroundSoundRepository,
      SoundSyncRepository soundSyncRepository, FavoriteRepository favoriteRepository,
      UserCombinationSoundRepository userCombinationSoundRepository,
      PlaylistRepository playlistRepository, UserSessionManager userSessionManager,
      CombinationSoundRepository combinationSoundRepository, MixPlaybackLauncher mixPlaybackLauncher,
      ContentBackgroundSoundPreparer contentBackgroundSoundPreparer,
      ResetMixSettingsUseCase resetMixSettingsUseCase) {
    // Every argument is passed through untouched; a null given here reaches PlayerViewModel as is,
    // since nothing in this method checks it.
    return new PlayerViewModel(playback, sessionController, combinationDao, soundDao, audioDao, contentCollectionRepository, mediaCacheManager, playbackResourceRepository, sleepBackgroundSoundRepository, soundSyncRepository, favoriteRepository, userCombinationSoundRepository, playlistRepository, userSessionManager, combinationSoundRepository, mixPlaybackLauncher, contentBackgroundSoundPreparer, resetMixSettingsUseCase);
  }
}
