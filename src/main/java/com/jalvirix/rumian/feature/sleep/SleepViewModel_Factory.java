/*
 * Builds SleepViewModel objects for Dagger from four providers: playback manager, sleep session
 * manager, realtime monitor center and monitor settings repository. The constructor and create
 * only store the providers. get resolves all four and passes them to newInstance, which calls the
 * view model's constructor. Nothing is cached, so every get builds a new view model.
 */
package com.jalvirix.rumian.feature.sleep;

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager;
import com.jalvirix.rumian.capability.sleepmonitor.runtime.SleepRealtimeMonitorCenter;
import com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepViewModel_Factory implements Factory<SleepViewModel> {
  private final Provider<AudioPlaybackManager> playbackManagerProvider;

  private final Provider<SleepSessionManager> sleepSessionManagerProvider;

  private final Provider<SleepRealtimeMonitorCenter> sleepRealtimeMonitorCenterProvider;

  private final Provider<SleepMonitorFeatureSettingsRepository> settingsRepositoryProvider;

  /**
   * Only stores the providers, so none of the four dependencies is built while the factory is
   * being made.
   */
  public SleepViewModel_Factory(Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<SleepSessionManager> sleepSessionManagerProvider,
      Provider<SleepRealtimeMonitorCenter> sleepRealtimeMonitorCenterProvider,
      Provider<SleepMonitorFeatureSettingsRepository> settingsRepositoryProvider) {
    this.playbackManagerProvider = playbackManagerProvider;
    this.sleepSessionManagerProvider = sleepSessionManagerProvider;
    this.sleepRealtimeMonitorCenterProvider = sleepRealtimeMonitorCenterProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public SleepViewModel get() {
    // The providers are read in the constructor's order: playback, session, monitor center,
    // settings. If an earlier one throws, the later ones are never asked.
    return newInstance(playbackManagerProvider.get(), sleepSessionManagerProvider.get(), sleepRealtimeMonitorCenterProvider.get(), settingsRepositoryProvider.get());
  }

  /**
   * Same as calling the constructor, with the same argument order.
   */
  public static SleepViewModel_Factory create(
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<SleepSessionManager> sleepSessionManagerProvider,
      Provider<SleepRealtimeMonitorCenter> sleepRealtimeMonitorCenterProvider,
      Provider<SleepMonitorFeatureSettingsRepository> settingsRepositoryProvider) {
    return new SleepViewModel_Factory(playbackManagerProvider, sleepSessionManagerProvider, sleepRealtimeMonitorCenterProvider, settingsRepositoryProvider);
  }

  public static SleepViewModel newInstance(AudioPlaybackManager playbackManager,
      SleepSessionManager sleepSessionManager,
      SleepRealtimeMonitorCenter sleepRealtimeMonitorCenter,
      SleepMonitorFeatureSettingsRepository settingsRepository) {
    // Takes ready objects and builds the view model without asking any provider.
    return new SleepViewModel(playbackManager, sleepSessionManager, sleepRealtimeMonitorCenter, settingsRepository);
  }
}
