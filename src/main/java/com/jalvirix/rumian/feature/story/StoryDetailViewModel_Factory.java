/*
 * Builds StoryDetailViewModel instances for the Dagger graph from six providers held in fields.
 * Component code calls create once to get a factory, then calls get() whenever a view model is
 * needed. get() resolves every provider on that call and passes the six values to newInstance,
 * which calls the constructor. get, create and newInstance must all list the dependencies in the
 * constructor's order.
 */
package com.jalvirix.rumian.feature.story;

import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.content.ContentCollectionRepository;
import com.jalvirix.rumian.data.repository.content.ContentMentorRepository;
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoryDetailViewModel_Factory implements Factory<StoryDetailViewModel> {
  /**
   * Each field holds a provider rather than an instance, so a dependency is looked up when get()
   * runs, not when the factory is built. Whether that lookup returns a shared object or a new one
   * depends on the provider's binding.
   */
  private final Provider<ContentCollectionRepository> contentCollectionRepositoryProvider;

  private final Provider<ContentMentorRepository> contentMentorRepositoryProvider;

  private final Provider<AudioPlaybackManager> playbackProvider;

  private final Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider;

  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  public StoryDetailViewModel_Factory(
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
  public StoryDetailViewModel get() {
    // Every call builds a new view model, and nothing is cached in the factory. The six provider
    // lookups run in parameter order before the constructor runs.
    return newInstance(contentCollectionRepositoryProvider.get(), contentMentorRepositoryProvider.get(), playbackProvider.get(), contentPlaybackLauncherProvider.get(), favoriteRepositoryProvider.get(), userSessionManagerProvider.get());
  }

  /**
   * Static entry point for component code; it only wraps the providers and resolves none of them.
   */
  public static StoryDetailViewModel_Factory create(
      Provider<ContentCollectionRepository> contentCollectionRepositoryProvider,
      Provider<ContentMentorRepository> contentMentorRepositoryProvider,
      Provider<AudioPlaybackManager> playbackProvider,
      Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new StoryDetailViewModel_Factory(contentCollectionRepositoryProvider, contentMentorRepositoryProvider, playbackProvider, contentPlaybackLauncherProvider, favoriteRepositoryProvider, userSessionManagerProvider);
  }

  /**
   * Builds a view model from dependencies that are already resolved, so callers can skip the
   * providers entirely. The arguments go straight to the constructor.
   */
  public static StoryDetailViewModel newInstance(
      ContentCollectionRepository contentCollectionRepository,
      ContentMentorRepository contentMentorRepository, AudioPlaybackManager playback,
      ContentPlaybackLauncher contentPlaybackLauncher, FavoriteRepository favoriteRepository,
      UserSessionManager userSessionManager) {
    return new StoryDetailViewModel(contentCollectionRepository, contentMentorRepository, playback, contentPlaybackLauncher, favoriteRepository, userSessionManager);
  }
}
