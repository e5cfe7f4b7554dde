/*
 * Builds MeditationDetailViewModel objects for dependency injection from one Provider per
 * constructor dependency. The container calls create once to get the factory, then calls get
 * whenever it needs a ViewModel. get pulls a value from each provider and passes them to
 * newInstance in constructor order, and newInstance calls the constructor. Callers that already
 * hold the six dependencies can call newInstance directly and skip the providers.
 */
package com.jalvirix.rumian.feature.meditation;

import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository;
import com.jalvirix.rumian.data.repository.content.ContentMentorRepository;
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MeditationDetailViewModel_Factory implements Factory<MeditationDetailViewModel> {
  /**
   * Providers are kept instead of their values, so every get call asks them again. Whether a
   * provider hands back a shared object or a fresh one depends on its own binding, not on this
   * class.
   */
  private final Provider<ContentCollectionRepository> contentCollectionRepositoryProvider;

  private final Provider<ContentMentorRepository> contentMentorRepositoryProvider;

  private final Provider<AudioPlaybackManager> playbackProvider;

  private final Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider;

  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  /**
   * Only stores the providers and calls none of them, so no dependency is built until get runs.
   */
  public MeditationDetailViewModel_Factory(
      Provider<ContentCollectionRepository> contentCollectionRepositoryProvider,
      Provider<ContentMentorRepository> contentMentorRepositoryProvider,
      Provider<AudioPlaybackManager> playbackProvider,
      Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    this.contentCollectionRepositoryProvider = contentCollectionRepositoryProvider;
    this.contentMentorRepositoryProvider = contentMentorRepositoryProvider;
    this.playbackProvider = playbackProvider;
    this.contentPlaybackLauncherProvider = contentPlaybackLauncherProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  @Override
  public MeditationDetailViewModel get() {
    // The providers are called left to right in parameter order. If one of them throws, the
    // ViewModel constructor never runs. Each successful call returns a new ViewModel.
    return newInstance(contentCollectionRepositoryProvider.get(), contentMentorRepositoryProvider.get(), playbackProvider.get(), contentPlaybackLauncherProvider.get(), favoriteRepositoryProvider.get(), userSessionManagerProvider.get());
  }

  /**
   * Returns a new factory on every call and behaves exactly like the public constructor.
   */
  public static MeditationDetailViewModel_Factory create(
      Provider<ContentCollectionRepository> contentCollectionRepositoryProvider,
      Provider<ContentMentorRepository> contentMentorRepositoryProvider,
      Provider<AudioPlaybackManager> playbackProvider,
      Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new MeditationDetailViewModel_Factory(contentCollectionRepositoryProvider, contentMentorRepositoryProvider, playbackProvider, contentPlaybackLauncherProvider, favoriteRepositoryProvider, userSessionManagerProvider);
  }

  public static MeditationDetailViewModel newInstance(
      ContentCollectionRepository contentCollectionRepository,
      ContentMentorRepository contentMentorRepository, AudioPlaybackManager playback,
      ContentPlaybackLauncher contentPlaybackLauncher, FavoriteRepository favoriteRepository,
      UserSessionManager userSessionManager) {
    // All six parameter types differ, so passing arguments in the wrong order fails to compile
    // instead of silently swapping dependencies.
    return new MeditationDetailViewModel(contentCollectionRepository, contentMentorRepository, playback, contentPlaybackLauncher, favoriteRepository, userSessionManager);
  }
}
