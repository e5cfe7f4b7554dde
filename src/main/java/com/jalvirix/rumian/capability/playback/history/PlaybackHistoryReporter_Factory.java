/*
 * Builds PlaybackHistoryReporter objects from a PlayHistoryRepository and a UserSessionManager.
 * The constructor and create() only store the two providers. get() resolves both, repository
 * first, then passes them to newInstance, which calls the reporter's constructor.
 */
package com.jalvirix.rumian.capability.playback.history;

import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.history.PlayHistoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaybackHistoryReporter_Factory implements Factory<PlaybackHistoryReporter> {
  private final Provider<PlayHistoryRepository> playHistoryRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  public PlaybackHistoryReporter_Factory(
      Provider<PlayHistoryRepository> playHistoryRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    this.playHistoryRepositoryProvider = playHistoryRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  @Override
  public PlaybackHistoryReporter get() {
    // Nothing is cached here: each call yields a new reporter, though the repository and session
    // manager it receives are whatever their providers return, which may be shared objects.
    return newInstance(playHistoryRepositoryProvider.get(), userSessionManagerProvider.get());
  }

  public static PlaybackHistoryReporter_Factory create(
      Provider<PlayHistoryRepository> playHistoryRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new PlaybackHistoryReporter_Factory(playHistoryRepositoryProvider, userSessionManagerProvider);
  }

  public static PlaybackHistoryReporter newInstance(
      PlayHistoryRepository playHistoryRepository, UserSessionManager userSessionManager) {
    return new PlaybackHistoryReporter(playHistoryRepository, userSessionManager);
  }
}
