/*
 * Builds PlaylistViewModel instances for Dagger from two providers, one for a PlaylistRepository
 * and one for a UserSessionManager. The constructor and create() only store the providers. get()
 * resolves both providers when it is called and passes the values to newInstance, the only place
 * that calls the view model's constructor, so a change to that constructor's parameters must be
 * made there too.
 */
package com.jalvirix.rumian.feature.playlist.list;

import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.playlist.PlaylistRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaylistViewModel_Factory implements Factory<PlaylistViewModel> {
  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  public PlaylistViewModel_Factory(Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  @Override
  public PlaylistViewModel get() {
    // Both providers are read again on every call and nothing is cached, so each get() returns a
    // new view model built from the values the providers hand out at that moment.
    return newInstance(playlistRepositoryProvider.get(), userSessionManagerProvider.get());
  }

  public static PlaylistViewModel_Factory create(
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new PlaylistViewModel_Factory(playlistRepositoryProvider, userSessionManagerProvider);
  }

  public static PlaylistViewModel newInstance(PlaylistRepository playlistRepository,
      UserSessionManager userSessionManager) {
    return new PlaylistViewModel(playlistRepository, userSessionManager);
  }
}
