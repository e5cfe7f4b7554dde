/*
 * Builds SleepAssistantViewModel objects for Dagger from seven providers: play history, favorites,
 * home topics, user session, content launcher, mix launcher and playback. The constructor and
 * create only store the providers. get resolves all seven and passes them through newInstance, the
 * single place the view model's constructor is called. Nothing is cached, so every get builds a
 * new view model with freshly resolved dependencies.
 */
package com.jalvirix.rumian.feature.sleep.assistant;

import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.favorite.FavoriteRepository;
import com.jalvirix.rumian.data.repository.history.PlayHistoryRepository;
import com.jalvirix.rumian.data.repository.home.HomeTopicRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepAssistantViewModel_Factory implements Factory<SleepAssistantViewModel> {
  /**
   * The fields hold providers, not values. Nothing is resolved until get runs, and each get
   * resolves all seven again.
   */
  private final Provider<PlayHistoryRepository> playHistoryRepositoryProvider;

  private final Provider<FavoriteRepository> favoriteRepositoryProvider;

  private final Provider<HomeTopicRepository> homeTopicRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider;

  private final Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider;

  /**
   * Unlike its siblings, this field is named playbackProvider, not playbackManagerProvider. It
   * feeds the view model's last constructor argument.
   */
  private final Provider<AudioPlaybackManager> playbackProvider;

  public SleepAssistantViewModel_Factory(
      Provider<PlayHistoryRepository> playHistoryRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<HomeTopicRepository> homeTopicRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<AudioPlaybackManager> playbackProvider) {
    this.playHistoryRepositoryProvider = playHistoryRepositoryProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.homeTopicRepositoryProvider = homeTopicRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.contentPlaybackLauncherProvider = contentPlaybackLauncherProvider;
    this.mixPlaybackLauncherProvider = mixPlaybackLauncherProvider;
    this.playbackProvider = playbackProvider;
  }

  @Override
  public SleepAssistantViewModel get() {
    // The seven providers are read left to right in the constructor's order: history, favorites,
    // topics, session, content launcher, mix launcher, playback. If one throws, the later ones are
    // never asked.
    return newInstance(playHistoryRepositoryProvider.get(), favoriteRepositoryProvider.get(), homeTopicRepositoryProvider.get(), userSessionManagerProvider.get(), contentPlaybackLauncherProvider.get(), mixPlaybackLauncherProvider.get(), playbackProvider.get());
  }

  public static SleepAssistantViewModel_Factory create(
      Provider<PlayHistoryRepository> playHistoryRepositoryProvider,
      Provider<FavoriteRepository> favoriteRepositoryProvider,
      Provider<HomeTopicRepository> homeTopicRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<ContentPlaybackLauncher> contentPlaybackLauncherProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<AudioPlaybackManager> playbackProvider) {
    // Same as calling the constructor. Both launchers must be passed in the given order, content
    // first and then mix.
    return new SleepAssistantViewModel_Factory(playHistoryRepositoryProvider, favoriteRepositoryProvider, homeTopicRepositoryProvider, userSessionManagerProvider, contentPlaybackLauncherProvider, mixPlaybackLauncherProvider, playbackProvider);
  }

  public static SleepAssistantViewModel newInstance(
      PlayHistoryRepository playHistoryRepository, FavoriteRepository favoriteRepository,
      HomeTopicRepository homeTopicRepository, UserSessionManager userSessionManager,
      ContentPlaybackLauncher contentPlaybackLauncher, MixPlaybackLauncher mixPlaybackLauncher,
      AudioPlaybackManager playback) {
    // Dagger is bypassed here, so the caller must supply all seven dependencies in the
    // constructor's order.
    return new SleepAssistantViewModel(playHistoryRepository, favoriteRepository, homeTopicRepository, userSessionManager, contentPlaybackLauncher, mixPlaybackLauncher, playback);
  }
}
