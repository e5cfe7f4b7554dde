/*
 * Builds TopicDetailViewModel instances from four providers: a SavedStateHandle, the home topic
 * repository, the user session manager and the mix playback launcher. Component code gets the
 * factory through create and then calls get() once per view model. get() resolves all four
 * providers in constructor order and hands the values to newInstance, which invokes the
 * constructor. Reordering the parameters in get, create or newInstance without the others breaks
 * the match with the constructor.
 */
package com.jalvirix.rumian.feature.topic;

import androidx.lifecycle.SavedStateHandle;

import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.home.HomeTopicRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopicDetailViewModel_Factory implements Factory<TopicDetailViewModel> {
  /**
   * The saved-state handle is looked up on each get() call. Each view model therefore receives
   * whatever handle the provider yields at creation time, not one captured when the factory was
   * built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<HomeTopicRepository> homeTopicRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider;

  public TopicDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<HomeTopicRepository> homeTopicRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.homeTopicRepositoryProvider = homeTopicRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.mixPlaybackLauncherProvider = mixPlaybackLauncherProvider;
  }

  @Override
  public TopicDetailViewModel get() {
    // A new view model on every call; the factory keeps no state beyond its providers.
    return newInstance(savedStateHandleProvider.get(), homeTopicRepositoryProvider.get(), userSessionManagerProvider.get(), mixPlaybackLauncherProvider.get());
  }

  public static TopicDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<HomeTopicRepository> homeTopicRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider) {
    return new TopicDetailViewModel_Factory(savedStateHandleProvider, homeTopicRepositoryProvider, userSessionManagerProvider, mixPlaybackLauncherProvider);
  }

  public static TopicDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      HomeTopicRepository homeTopicRepository, UserSessionManager userSessionManager,
      MixPlaybackLauncher mixPlaybackLauncher) {
    return new TopicDetailViewModel(savedStateHandle, homeTopicRepository, userSessionManager, mixPlaybackLauncher);
  }
}
