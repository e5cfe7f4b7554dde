/*
 * Builds HomeViewModel objects for Dagger from six injected providers. The factory is made through
 * its constructor or create(), and each get() reads every provider once and forwards the values to
 * newInstance(). newInstance() then calls the HomeViewModel constructor with the arguments in that
 * order. Only provider references are kept, so each get() yields a new view model, while how long
 * each dependency lives depends on its provider.
 */
package com.jalvirix.rumian.feature.home;

import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager;
import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.home.HomeSleepAssistantRepository;
import com.jalvirix.rumian.data.repository.home.HomeTopicRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<SleepSessionManager> sleepSessionManagerProvider;

  /**
   * Supplies the HomeSleepAssistantSelectionPrefs object that the view model receives as its
   * second constructor argument.
   */
  private final Provider<HomeSleepAssistantSelectionPrefs> homeSleepAssistantSelectionPrefsProvider;

  private final Provider<HomeSleepAssistantRepository> homeSleepAssistantRepositoryProvider;

  private final Provider<HomeTopicRepository> homeTopicRepositoryProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider;

  public HomeViewModel_Factory(Provider<SleepSessionManager> sleepSessionManagerProvider,
      Provider<HomeSleepAssistantSelectionPrefs> homeSleepAssistantSelectionPrefsProvider,
      Provider<HomeSleepAssistantRepository> homeSleepAssistantRepositoryProvider,
      Provider<HomeTopicRepository> homeTopicRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider) {
    // Stores references without calling any provider, so dependency resolution is deferred until
    // get().
    this.sleepSessionManagerProvider = sleepSessionManagerProvider;
    this.homeSleepAssistantSelectionPrefsProvider = homeSleepAssistantSelectionPrefsProvider;
    this.homeSleepAssistantRepositoryProvider = homeSleepAssistantRepositoryProvider;
    this.homeTopicRepositoryProvider = homeTopicRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.mixPlaybackLauncherProvider = mixPlaybackLauncherProvider;
  }

  @Override
  public HomeViewModel get() {
    // Providers are called left to right in constructor order; if one throws, the remaining
    // providers are skipped and no view model is returned.
    return newInstance(sleepSessionManagerProvider.get(), homeSleepAssistantSelectionPrefsProvider.get(), homeSleepAssistantRepositoryProvider.get(), homeTopicRepositoryProvider.get(), userSessionManagerProvider.get(), mixPlaybackLauncherProvider.get());
  }

  /**
   * Static equivalent of the public constructor, with the same six providers in the same order.
   */
  public static HomeViewModel_Factory create(
      Provider<SleepSessionManager> sleepSessionManagerProvider,
      Provider<HomeSleepAssistantSelectionPrefs> homeSleepAssistantSelectionPrefsProvider,
      Provider<HomeSleepAssistantRepository> homeSleepAssistantRepositoryProvider,
      Provider<HomeTopicRepository> homeTopicRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider) {
    return new HomeViewModel_Factory(sleepSessionManagerProvider, homeSleepAssistantSelectionPrefsProvider, homeSleepAssistantRepositoryProvider, homeTopicRepositoryProvider, userSessionManagerProvider, mixPlaybackLauncherProvider);
  }

  /**
   * Used by get() and by callers that already own the six dependencies; the parameters map one to
   * one onto the HomeViewModel constructor.
   */
  public static HomeViewModel newInstance(SleepSessionManager sleepSessionManager,
      HomeSleepAssistantSelectionPrefs homeSleepAssistantSelectionPrefs,
      HomeSleepAssistantRepository homeSleepAssistantRepository,
      HomeTopicRepository homeTopicRepository, UserSessionManager userSessionManager,
      MixPlaybackLauncher mixPlaybackLauncher) {
    return new HomeViewModel(sleepSessionManager, homeSleepAssistantSelectionPrefs, homeSleepAssistantRepository, homeTopicRepository, userSessionManager, mixPlaybackLauncher);
  }
}
