/*
 * Builds FavoriteViewModel objects for Dagger. Six Provider handles are stored by the constructor
 * or create(). Each get() resolves all six and passes them in order to newInstance, which calls
 * the FavoriteViewModel constructor. Nothing is cached, so every get() returns a new view model.
 * newInstance allows construction from dependencies that are already built.
 */
package com.jalvirix.rumian.feature.favorite;

import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.core.network.NetworkStatusProvider;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FavoriteViewModel_Factory implements Factory<FavoriteViewModel> {
  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<NetworkStatusProvider> networkStatusProvider;

  private final Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider;

  private final Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider;

  /**
   * Supplies the AudioPlaybackManager, which is passed last as the playback argument. Its field
   * order matches every parameter list in this class.
   */
  private final Provider<AudioPlaybackManager> playbackProvider;

  /**
   * Only stores the handles, so no dependency is created until get() runs. A null provider
   * surfaces there as a NullPointerException.
   */
  public FavoriteViewModel_Factory(Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<AudioPlaybackManager> playbackProvider) {
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.networkStatusProvider = networkStatusProvider;
    this.contentPlaybackLauncherProvider = contentPlaybackLauncherProvider;
    this.mixPlaybackLauncherProvider = mixPlaybackLauncherProvider;
    this.playbackProvider = playbackProvider;
  }

  @Override
  public FavoriteViewModel get() {
    // The six provider.get() calls run left to right. A failure in one stops the later ones and
    // prevents construction, and sharing between instances depends on each provider's scoping.
    return newInstance(favoriteRepositoryProvider.get(), userSessionManagerProvider.get(), networkStatusProvider.get(), contentPlaybackLauncherProvider.get(), mixPlaybackLauncherProvider.get(), playbackProvider.get());
  }

  public static FavoriteViewModel_Factory create(
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<NetworkStatusProvider> networkStatusProvider,
      Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<AudioPlaybackManager> playbackProvider) {
    return new FavoriteViewModel_Factory(favoriteRepositoryProvider, userSessionManagerProvider, networkStatusProvider, contentPlaybackLauncherProvider, mixPlaybackLauncherProvider, playbackProvider);
  }

  /**
   * Forwards its arguments unchanged and in order to the FavoriteViewModel constructor. Because
   * every parameter has a distinct type, a misordered call fails to compile.
   */
  public static FavoriteViewModel newInstance(FavoriteRepository favoriteRepository,
      UserSessionManager userSessionManager, NetworkStatusProvider networkStatusProvider,
      ContentPlaybackLauncher contentPlaybackLauncher, MixPlaybackLauncher mixPlaybackLauncher,
      AudioPlaybackManager playback) {
    return new FavoriteViewModel(favoriteRepository, userSessionManager, networkStatusProvider, contentPlaybackLauncher, mixPlaybackLauncher, playback);
  }
}
