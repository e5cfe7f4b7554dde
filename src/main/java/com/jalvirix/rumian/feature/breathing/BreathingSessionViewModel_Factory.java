/*
 * Builds BreathingSessionViewModel from five dependencies: the breathing pattern repository, the
 * general audio playback manager, the sleep audio playback manager, the sleep ritual repository
 * and the guide settings store. Each one comes from its own provider and is read only when get
 * runs. The values are then passed to the constructor in that fixed order.
 */
package com.jalvirix.rumian.feature.breathing;

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioPlaybackManager;
import com.jalvirix.rumian.data.repository.breathing.BreathingPatternRepository;
import com.jalvirix.rumian.feature.sleep.ritual.SleepRitualRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BreathingSessionViewModel_Factory implements Factory<BreathingSessionViewModel> {
  private final Provider<BreathingPatternRepository> repositoryProvider;

  private final Provider<AudioPlaybackManager> playbackManagerProvider;

  /**
   * Kept separate from playbackManagerProvider because SleepAudioPlaybackManager and
   * AudioPlaybackManager are distinct types from different packages, each resolved on its own.
   */
  private final Provider<SleepAudioPlaybackManager> sleepAudioPlaybackManagerProvider;

  private final Provider<SleepRitualRepository> sleepRitualRepositoryProvider;

  private final Provider<BreathingGuideSettingsStore> guideSettingsStoreProvider;

  public BreathingSessionViewModel_Factory(Provider<BreathingPatternRepository> repositoryProvider,
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<SleepAudioPlaybackManager> sleepAudioPlaybackManagerProvider,
      Provider<SleepRitualRepository> sleepRitualRepositoryProvider,
      Provider<BreathingGuideSettingsStore> guideSettingsStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.playbackManagerProvider = playbackManagerProvider;
    this.sleepAudioPlaybackManagerProvider = sleepAudioPlaybackManagerProvider;
    this.sleepRitualRepositoryProvider = sleepRitualRepositoryProvider;
    this.guideSettingsStoreProvider = guideSettingsStoreProvider;
  }

  @Override
  public BreathingSessionViewModel get() {
    // The providers are read left to right in constructor argument order, and every call yields a
    // new view model. Any sharing of the five dependencies between view models comes from the
    // providers, not from this factory.
    return newInstance(repositoryProvider.get(), playbackManagerProvider.get(), sleepAudioPlaybackManagerProvider.get(), sleepRitualRepositoryProvider.get(), guideSettingsStoreProvider.get());
  }

  /**
   * All five parameters have distinct types, so passing providers in the wrong order fails to
   * compile instead of wiring the wrong dependency.
   */
  public static BreathingSessionViewModel_Factory create(
      Provider<BreathingPatternRepository> repositoryProvider,
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<SleepAudioPlaybackManager> sleepAudioPlaybackManagerProvider,
      Provider<SleepRitualRepository> sleepRitualRepositoryProvider,
      Provider<BreathingGuideSettingsStore> guideSettingsStoreProvider) {
    return new BreathingSessionViewModel_Factory(repositoryProvider, playbackManagerProvider, sleepAudioPlaybackManagerProvider, sleepRitualRepositoryProvider, guideSettingsStoreProvider);
  }

  /**
   * Holds the one mapping of the five values onto the view model constructor, used by get and by
   * code that already holds the dependencies.
   */
  public static BreathingSessionViewModel newInstance(BreathingPatternRepository repository,
      AudioPlaybackManager playbackManager, SleepAudioPlaybackManager sleepAudioPlaybackManager,
      SleepRitualRepository sleepRitualRepository,
      BreathingGuideSettingsStore guideSettingsStore) {
    return new BreathingSessionViewModel(repository, playbackManager, sleepAudioPlaybackManager, sleepRitualRepository, guideSettingsStore);
  }
}
