/*
 * Builds SearchViewModel objects for Dagger from six providers: search repository, history store,
 * user session, mix launcher, playback manager and sound preview manager. The constructor and
 * create only store the providers. get resolves all six and passes them through newInstance, the
 * one place the view model's constructor is called. newInstance can also be called directly with
 * ready objects, and no Provider is then needed.
 */
package com.jalvirix.rumian.feature.search;

import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.capability.playback.preview.SoundPreviewManager;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.search.SearchRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  /**
   * The fields hold providers, not values, so nothing is resolved until get runs, and each get
   * resolves all six again.
   */
  private final Provider<SearchRepository> repositoryProvider;

  private final Provider<SearchHistoryStore> historyStoreProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider;

  private final Provider<AudioPlaybackManager> playbackManagerProvider;

  private final Provider<SoundPreviewManager> soundPreviewManagerProvider;

  public SearchViewModel_Factory(Provider<SearchRepository> repositoryProvider,
      Provider<SearchHistoryStore> historyStoreProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<SoundPreviewManager> soundPreviewManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.historyStoreProvider = historyStoreProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.mixPlaybackLauncherProvider = mixPlaybackLauncherProvider;
    this.playbackManagerProvider = playbackManagerProvider;
    this.soundPreviewManagerProvider = soundPreviewManagerProvider;
  }

  @Override
  public SearchViewModel get() {
    // Arguments are read left to right in the view model's constructor order. If one provider
    // throws, the providers after it are not asked and no view model is built.
    return newInstance(repositoryProvider.get(), historyStoreProvider.get(), userSessionManagerProvider.get(), mixPlaybackLauncherProvider.get(), playbackManagerProvider.get(), soundPreviewManagerProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<SearchRepository> repositoryProvider,
      Provider<SearchHistoryStore> historyStoreProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<SoundPreviewManager> soundPreviewManagerProvider) {
    // Same as calling the constructor, with the same argument order.
    return new SearchViewModel_Factory(repositoryProvider, historyStoreProvider, userSessionManagerProvider, mixPlaybackLauncherProvider, playbackManagerProvider, soundPreviewManagerProvider);
  }

  public static SearchViewModel newInstance(SearchRepository repository,
      SearchHistoryStore historyStore, UserSessionManager userSessionManager,
      MixPlaybackLauncher mixPlaybackLauncher, AudioPlaybackManager playbackManager,
      SoundPreviewManager soundPreviewManager) {
    // Dagger is bypassed here, so the caller must supply every dependency itself.
    return new SearchViewModel(repository, historyStore, userSessionManager, mixPlaybackLauncher, playbackManager, soundPreviewManager);
  }
}
