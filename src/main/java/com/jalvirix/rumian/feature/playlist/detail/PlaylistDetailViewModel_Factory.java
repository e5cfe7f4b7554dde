/*
 * Builds PlaylistDetailViewModel instances for Dagger from six dependencies: playlist and favorite
 * repositories, the user session manager, two playback launchers and the audio playback manager.
 * Stored providers are read only in get(), which passes their values through newInstance to the
 * constructor, so the same order must hold in every list.
 */
package com.jalvirix.rumian.feature.playlist.detail;

import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository;
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaylistDetailViewModel_Factory implements Factory<PlaylistDetailViewModel> {
  /**
   * Six Provider fields, set once by the constructor in parameter order. None is read until get()
   * runs, so building this factory triggers no lookups.
   */
  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider;

  private final Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider;

  private final Provider<AudioPlaybackManager> playbackProvider;

  public PlaylistDetailViewModel_Factory(Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<AudioPlaybackManager> playbackProvider) {
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.contentPlaybackLauncherProvider = contentPlaybackLauncherProvider;
    this.mixPlaybackLauncherProvider = mixPlaybackLauncherProvider;
    this.playbackProvider = playbackProvider;
  }

  @Override
  public PlaylistDetailViewModel get() {
    // Asks the six providers in argument order, left to right, each time it is called, so three
    // calls mean 18 lookups. A provider that throws stops the later ones from being asked, and no
    // view model is returned.
    return newInstance(playlistRepositoryProvider.get(), favoriteRepositoryProvider.get(), userSessionManagerProvider.get(), contentPlaybackLauncherProvider.get(), mixPlaybackLauncherProvider.get(), playbackProvider.get());
  }

  public static PlaylistDetailViewModel_Factory create(
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<AudioPlaybackManager> playbackProvider) {
    // Same as calling the constructor; each call yields a new factory around the given providers.
    return new PlaylistDetailViewModel_Factory(playlistRepositoryProvider, favoriteRepositoryProvider, userSessionManagerProvider, contentPlaybackLauncherProvider, mixPlaybackLauncherProvider, playbackProvider);
  }

  public static PlaylistDetailViewModel newInstance(PlaylistRepository playlistRepository,
      FavoriteRepository favoriteRepository, UserSessionManager userSessionManager,
      ContentPlaybackLauncher contentPlaybackLauncher, MixPlaybackLauncher mixPlaybackLauncher,
      AudioPlaybackManager playback) {
    // Passes the resolved objects positionally to the PlaylistDetailViewModel constructor. The
    // order here must match that constructor and the order used in get().
    return new PlaylistDetailViewModel(playlistRepository, favoriteRepository, userSessionManager, contentPlaybackLauncher, mixPlaybackLauncher, playback);
  }
}
