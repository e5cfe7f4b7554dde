/*
 * Builds SleepReportViewModel for Dagger from three dependencies: the report repository, the
 * play-record repository and the sleep audio playback manager. Each get call asks all three stored
 * providers for values and passes them to newInstance, which calls the constructor. create only
 * wraps the providers in a new factory.
 */
package com.jalvirix.rumian.feature.sleep.report;

import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioPlaybackManager;
import com.jalvirix.rumian.data.repository.report.SleepReportRepository;
import com.jalvirix.rumian.data.repository.report.SleepSessionPlayRecordRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepReportViewModel_Factory implements Factory<SleepReportViewModel> {
  /**
   * Each provider field is set once in the constructor and never reassigned. Values are fetched
   * only when get runs.
   */
  private final Provider<SleepReportRepository> sleepReportRepositoryProvider;

  private final Provider<SleepSessionPlayRecordRepository> sleepSessionPlayRecordRepositoryProvider;

  private final Provider<SleepAudioPlaybackManager> sleepAudioPlaybackManagerProvider;

  public SleepReportViewModel_Factory(
      Provider<SleepReportRepository> sleepReportRepositoryProvider,
      Provider<SleepSessionPlayRecordRepository> sleepSessionPlayRecordRepositoryProvider,
      Provider<SleepAudioPlaybackManager> sleepAudioPlaybackManagerProvider) {
    this.sleepReportRepositoryProvider = sleepReportRepositoryProvider;
    this.sleepSessionPlayRecordRepositoryProvider = sleepSessionPlayRecordRepositoryProvider;
    this.sleepAudioPlaybackManagerProvider = sleepAudioPlaybackManagerProvider;
  }

  @Override
  public SleepReportViewModel get() {
    // Providers are queried left to right, in the constructor's parameter order. If a provider
    // throws, construction stops before the view model exists.
    return newInstance(sleepReportRepositoryProvider.get(), sleepSessionPlayRecordRepositoryProvider.get(), sleepAudioPlaybackManagerProvider.get());
  }

  public static SleepReportViewModel_Factory create(
      Provider<SleepReportRepository> sleepReportRepositoryProvider,
      Provider<SleepSessionPlayRecordRepository> sleepSessionPlayRecordRepositoryProvider,
      Provider<SleepAudioPlaybackManager> sleepAudioPlaybackManagerProvider) {
    return new SleepReportViewModel_Factory(sleepReportRepositoryProvider, sleepSessionPlayRecordRepositoryProvider, sleepAudioPlaybackManagerProvider);
  }

  /**
   * Bypasses the providers, for callers that already hold all three objects.
   */
  public static SleepReportViewModel newInstance(SleepReportRepository sleepReportRepository,
      SleepSessionPlayRecordRepository sleepSessionPlayRecordRepository,
      SleepAudioPlaybackManager sleepAudioPlaybackManager) {
    return new SleepReportViewModel(sleepReportRepository, sleepSessionPlayRecordRepository, sleepAudioPlaybackManager);
  }
}
