/*
 * Builds SleepSessionManager objects from fourteen Dagger Providers. They cover playback
 * (AudioPlaybackManager, MixPlaybackLauncher, MediaCacheManager, ContentBackgroundSoundPreparer),
 * alarms (WakeAlarmManager), stored data (three DAOs and three repositories) and sleep monitoring
 * (SleepMonitorOrchestrator, SoundEventDetector, SleepMonitorServiceController). get() resolves
 * every provider in a fixed order and passes the results to newInstance, which calls the
 * constructor in that same order. The same sequence appears in the constructor, create, get and
 * newInstance, so adding or reordering a dependency means changing all four together.
 */
package com.jalvirix.rumian.capability.playback.session;

import com.jalvirix.rumian.capability.alarm.WakeAlarmManager;
import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager;
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.capability.playback.usecase.ContentBackgroundSoundPreparer;
import com.jalvirix.rumian.capability.sleepmonitor.audio.SoundEventDetector;
import com.jalvirix.rumian.capability.sleepmonitor.collector.SleepMonitorOrchestrator;
import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorServiceController;
import com.jalvirix.rumian.core.database.dao.AudioDao;
import com.jalvirix.rumian.core.database.dao.ContentCollectionDao;
import com.jalvirix.rumian.core.database.dao.SoundDao;
import com.jalvirix.rumian.data.repository.content.ContentMentorRepository;
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository;
import com.jalvirix.rumian.data.repository.report.SleepReportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepSessionManager_Factory implements Factory<SleepSessionManager> {
  /**
   * One provider per constructor argument of SleepSessionManager. None of them is resolved when
   * the factory is built, only when get() runs.
   */
  private final Provider<AudioPlaybackManager> playbackManagerProvider;

  private final Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider;

  private final Provider<WakeAlarmManager> wakeAlarmManagerProvider;

  private final Provider<ContentCollectionDao> contentCollectionDaoProvider;

  private final Provider<SoundDao> soundDaoProvider;

  private final Provider<AudioDao> audioDaoProvider;

  private final Provider<ContentMentorRepository> contentMentorRepositoryProvider;

  private final Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider;

  private final Provider<ContentBackgroundSoundPreparer> contentBackgroundSoundPreparerProvider;

  private final Provider<MediaCacheManager> mediaCacheManagerProvider;

  private final Provider<SleepReportRepository> sleepReportRepositoryProvider;

  private final Provider<SleepMonitorOrchestrator> sleepMonitorOrchestratorProvider;

  private final Provider<SoundEventDetector> soundEventDetectorProvider;

  private final Provider<SleepMonitorServiceController> sleepMonitorServiceControllerProvider;

  /**
   * Stores the providers without calling them, so building the factory never triggers creation of
   * any dependency.
   */
  public SleepSessionManager_Factory(Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<WakeAlarmManager> wakeAlarmManagerProvider,
      Provider<ContentCollectionDao> contentCollectionDaoProvider,
      Provider<SoundDao> soundDaoProvider, Provider<AudioDao> audioDaoProvider,
      Provider<ContentMentorRepository> contentMentorRepositoryProvider,
      Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider,
      Provider<ContentBackgroundSoundPreparer> contentBackgroundSoundPreparerProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider,
      Provider<SleepReportRepository> sleepReportRepositoryProvider,
      Provider<SleepMonitorOrchestrator> sleepMonitorOrchestratorProvider,
      Provider<SoundEventDetector> soundEventDetectorProvider,
      Provider<SleepMonitorServiceController> sleepMonitorServiceControllerProvider) {
    this.playbackManagerProvider = playbackManagerProvider;
    this.mixPlaybackLauncherProvider = mixPlaybackLauncherProvider;
    this.wakeAlarmManagerProvider = wakeAlarmManagerProvider;
    this.contentCollectionDaoProvider = contentCollectionDaoProvider;
    this.soundDaoProvider = soundDaoProvider;
    this.audioDaoProvider = audioDaoProvider;
    this.contentMentorRepositoryProvider = contentMentorRepositoryProvider;
    this.playbackResourceRepositoryProvider = playbackResourceRepositoryProvider;
    this.contentBackgroundSoundPreparerProvider = contentBackgroundSoundPreparerProvider;
    this.mediaCacheManagerProvider = mediaCacheManagerProvider;
    this.sleepReportRepositoryProvider = sleepReportRepositoryProvider;
    this.sleepMonitorOrchestratorProvider = sleepMonitorOrchestratorProvider;
    this.soundEventDetectorProvider = soundEventDetectorProvider;
    this.sleepMonitorServiceControllerProvider = sleepMonitorServiceControllerProvider;
  }

  @Override
  public SleepSessionManager get() {
    // All fourteen providers are called on every invocation, in argument order. Whether repeated
    // calls share objects depends on each binding's scope, not on this factory. A provider that
    // throws stops the call before later providers are resolved and before any SleepSessionManager
    // exists.
    return newInstance(playbackManagerProvider.get(), mixPlaybackLauncherProvider.get(), wakeAlarmManagerProvider.get(), contentCollectionDaoProvider.get(), soundDaoProvider.get(), audioDaoProvider.get(), contentMentorRepositoryProvider.get(), playbackResourceRepositoryProvider.get(), contentBackgroundSoundPreparerProvider.get(), mediaCacheManagerProvider.get(), sleepReportRepositoryProvider.get(), sleepMonitorOrchestratorProvider.get(), soundEventDetectorProvider.get(), sleepMonitorServiceControllerProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the providers in the same order. Every parameter
   * has a distinct type, so a misordered call fails to compile instead of wiring the wrong object.
   */
  public static SleepSessionManager_Factory create(
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<MixPlaybackLauncher> mixPlaybackLauncherProvider,
      Provider<WakeAlarmManager> wakeAlarmManagerProvider,
      Provider<ContentCollectionDao> contentCollectionDaoProvider,
      Provider<SoundDao> soundDaoProvider, Provider<AudioDao> audioDaoProvider,
      Provider<ContentMentorRepository> contentMentorRepositoryProvider,
      Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider,
      Provider<ContentBackgroundSoundPreparer> contentBackgroundSoundPreparerProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider,
      Provider<SleepReportRepository> sleepReportRepositoryProvider,
      Provider<SleepMonitorOrchestrator> sleepMonitorOrchestratorProvider,
      Provider<SoundEventDetector> soundEventDetectorProvider,
      Provider<SleepMonitorServiceController> sleepMonitorServiceControllerProvider) {
    return new SleepSessionManager_Factory(playbackManagerProvider, mixPlaybackLauncherProvider, wakeAlarmManagerProvider, contentCollectionDaoProvider, soundDaoProvider, audioDaoProvider, contentMentorRepositoryProvider, playbackResourceRepositoryProvider, contentBackgroundSoundPreparerProvider, mediaCacheManagerProvider, sleepReportRepositoryProvider, sleepMonitorOrchestratorProvider, soundEventDetectorProvider, sleepMonitorServiceControllerProvider);
  }

  /**
   * Builds a SleepSessionManager from fourteen objects the caller already holds, skipping the
   * providers entirely.
   */
  public static SleepSessionManager newInstance(AudioPlaybackManager playbackManager,
      MixPlaybackLauncher mixPlaybackLauncher, WakeAlarmManager wakeAlarmManager,
      ContentCollectionDao contentCollectionDao, SoundDao soundDao, AudioDao audioDao,
      ContentMentorRepository contentMentorRepository,
      PlaybackResourceRepository playbackResourceRepository,
      ContentBackgroundSoundPreparer contentBackgroundSoundPreparer,
      MediaCacheManager mediaCacheManager, SleepReportRepository sleepReportRepository,
      SleepMonitorOrchestrator sleepMonitorOrchestrator, SoundEventDetector soundEventDetector,
      SleepMonitorServiceController sleepMonitorServiceController) {
    // Arguments are handed to the constructor in exactly the order received, so keep this list
    // aligned with the SleepSessionManager constructor whenever either changes.
    return new SleepSessionManager(playbackManager, mixPlaybackLauncher, wakeAlarmManager, contentCollectionDao, soundDao, audioDao, contentMentorRepository, playbackResourceRepository, contentBackgroundSoundPreparer, mediaCacheManager, sleepReportRepository, sleepMonitorOrchestrator, soundEventDetector, sleepMonitorServiceController);
  }
}
