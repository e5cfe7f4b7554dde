/*
 * Builds PlayHistoryViewModel objects for Dagger from eight injected providers. The constructor or
 * the static create() stores the providers. Each get() call then pulls one value from every
 * provider and passes them to newInstance(), which calls the view model constructor in a fixed
 * argument order. The factory keeps only the provider references, so every get() returns a new
 * view model, while how long each dependency lives is left to its own provider.
 */
package com.jalvirix.rumian.feature.history;

import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.core.database.dao.SoundDao;
import com.jalvirix.rumian.core.network.NetworkStatusProvider;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository;
import com.jalvirix.rumian.data.repository.history.PlayHistoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayHistoryViewModel_Factory implements Factory<PlayHistoryViewModel> {
  /**
   * Providers are held instead of values so that each dependency is resolved when get() runs, not
   * when the factory is built.
   */
  private final Provider<PlayHistoryRepository> playHistoryRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  /**
   * This field is a Provider of NetworkStatusProvider, so its name drops the usual extra suffix;
   * get() unwraps it once per view model.
   */
  private final Provider<NetworkStatusProvider> networkStatusProvider;

  private final Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider;

  private final Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider;

  private final Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider;

  /**
   * Supplies the AudioPlaybackManager that becomes the seventh constructor argument, named
   * playback in newInstance().
   */
  private final Provider<AudioPlaybackManager> playbackProvider;

  private final Provider<SoundDao> soundDaoProvider;

  public PlayHistoryViewModel_Factory(
      Provider<PlayHistoryRepository> playHistoryRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider,
      Provider<AudioPlaybackManager> playbackProvider,
      Provider<SoundDao> soundDaoProvider) {
    // Only the references are stored here and no provider is called, so a dependency that fails to
    // build surfaces at get(), not at construction.
    this.playHistoryRepositoryProvider = playHistoryRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.networkStatusProvider = networkStatusProvider;
    this.contentPlaybackLauncherProvider = contentPlaybackLauncherProvider;
    this.mixPlaybackLauncherProvider = mixPlaybackLauncherProvider;
    this.playbackResourceRepositoryProvider = playbackResourceRepositoryProvider;
    this.playbackProvider = playbackProvider;
    this.soundDaoProvider = soundDaoProvider;
  }

  @Override
  public PlayHistoryViewModel get() {
    // Each provider is asked once, from left to right in constructor order; if one throws, the
    // later providers are never called and no view model is created.
    return newInstance(playHistoryRepositoryProvider.get(), userSessionManagerProvider.get(), networkStatusProvider.get(), contentPlaybackLauncherProvider.get(), mixPlaybackLauncherProvider.get(), playbackResourceRepositoryProvider.get(), playbackProvider.get(), soundDaoProvider.get());
  }

  /**
   * Static entry point equal to the public constructor, so callers can obtain the factory without
   * naming it in a new expression.
   */
  public static PlayHistoryViewModel_Factory create(
      Provider<PlayHistoryRepository> playHistoryRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider,
      Provider<AudioPlaybackManager> playbackProvider,
      Provider<SoundDao> soundDaoProvider) {
    return new PlayHistoryViewModel_Factory(playHistoryRepositoryProvider, userSessionManagerProvider, networkStatusProvider, contentPlaybackLauncherProvider, mixPlaybackLauncherProvider, playbackResourceRepositoryProvider, playbackProvider, soundDaoProvider);
  }

  /**
   * Used by get() and by callers that already hold the eight dependencies; the parameter order
   * mirrors the PlayHistoryViewModel constructor one to one.
   */
  public static PlayHistoryViewModel newInstance(PlayHistoryRepository playHistoryRepository,
      UserSessionManager userSessionManager, NetworkStatusProvider networkStatusProvider,
      ContentPlaybackLauncher contentPlaybackLauncher, MixPlaybackLauncher mixPlaybackLauncher,
      PlaybackResourceRepository playbackResourceRepository, AudioPlaybackManager playback,
      SoundDao soundDao) {
    return new PlayHistoryViewModel(playHistoryRepository, userSessionManager, networkStatusProvider, contentPlaybackLauncher, mixPlaybackLauncher, playbackResourceRepository, playback, soundDao);
  }
}
