/*
 * Fills ten fields of an already constructed SleepMonitorService from stored providers: the
 * notification factory, orchestrator, report repository, sound event detector, motion sampler,
 * audio event DAO, clip writer, retention policy, realtime center and settings repository. On each
 * call, injectMembers resolves every provider once and hands the value to a static setter that
 * assigns the service field directly, so those fields must be visible from this package. The
 * providers are stored at construction and are not called until injectMembers runs. The service's
 * fields stay unset until then, so the service must not use them earlier.
 */
package com.jalvirix.rumian.capability.sleepmonitor.service;

import com.jalvirix.rumian.capability.sleepmonitor.audio.AudioClipWriter;
import com.jalvirix.rumian.capability.sleepmonitor.audio.SleepAudioRetentionPolicy;
import com.jalvirix.rumian.capability.sleepmonitor.audio.SoundEventDetector;
import com.jalvirix.rumian.capability.sleepmonitor.collector.SleepMonitorOrchestrator;
import com.jalvirix.rumian.capability.sleepmonitor.runtime.SleepRealtimeMonitorCenter;
import com.jalvirix.rumian.capability.sleepmonitor.sensor.MotionSampler;
import com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettingsRepository;
import com.jalvirix.rumian.core.database.dao.SleepAudioEventDao;
import com.jalvirix.rumian.data.repository.report.SleepReportRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SleepMonitorService_MembersInjector implements MembersInjector<SleepMonitorService> {
  /**
   * Each provider here feeds exactly one service field, and injectMembers resolves them in this
   * same declaration order.
   */
  private final Provider<SleepMonitorNotificationFactory> notificationFactoryProvider;

  private final Provider<SleepMonitorOrchestrator> sleepMonitorOrchestratorProvider;

  private final Provider<SleepReportRepository> sleepReportRepositoryProvider;

  private final Provider<SoundEventDetector> soundEventDetectorProvider;

  private final Provider<MotionSampler> motionSamplerProvider;

  private final Provider<SleepAudioEventDao> sleepAudioEventDaoProvider;

  private final Provider<AudioClipWriter> audioClipWriterProvider;

  private final Provider<SleepAudioRetentionPolicy> audioRetentionPolicyProvider;

  private final Provider<SleepRealtimeMonitorCenter> sleepRealtimeMonitorCenterProvider;

  private final Provider<SleepMonitorFeatureSettingsRepository> sleepMonitorSettingsRepositoryProvider;

  /**
   * Only stores the ten providers; none is called until injectMembers runs, so building the
   * injector creates no dependencies.
   */
  public SleepMonitorService_MembersInjector(
      Provider<SleepMonitorNotificationFactory> notificationFactoryProvider,
      Provider<SleepMonitorOrchestrator> sleepMonitorOrchestratorProvider,
      Provider<SleepReportRepository> sleepReportRepositoryProvider,
      Provider<SoundEventDetector> soundEventDetectorProvider,
      Provider<MotionSampler> motionSamplerProvider,
      Provider<SleepAudioEventDao> sleepAudioEventDaoProvider,
      Provider<AudioClipWriter> audioClipWriterProvider,
      Provider<SleepAudioRetentionPolicy> audioRetentionPolicyProvider,
      Provider<SleepRealtimeMonitorCenter> sleepRealtimeMonitorCenterProvider,
      Provider<SleepMonitorFeatureSettingsRepository> sleepMonitorSettingsRepositoryProvider) {
    this.notificationFactoryProvider = notificationFactoryProvider;
    this.sleepMonitorOrchestratorProvider = sleepMonitorOrchestratorProvider;
    this.sleepReportRepositoryProvider = sleepReportRepositoryProvider;
    this.soundEventDetectorProvider = soundEventDetectorProvider;
    this.motionSamplerProvider = motionSamplerProvider;
    this.sleepAudioEventDaoProvider = sleepAudioEventDaoProvider;
    this.audioClipWriterProvider = audioClipWriterProvider;
    this.audioRetentionPolicyProvider = audioRetentionPolicyProvider;
    this.sleepRealtimeMonitorCenterProvider = sleepRealtimeMonitorCenterProvider;
    this.sleepMonitorSettingsRepositoryProvider = sleepMonitorSettingsRepositoryProvider;
  }

  /**
   * Returns the injector as the MembersInjector interface; each call allocates a new injector
   * around the given providers.
   */
  public static MembersInjector<SleepMonitorService> create(
      Provider<SleepMonitorNotificationFactory> notificationFactoryProvider,
      Provider<SleepMonitorOrchestrator> sleepMonitorOrchestratorProvider,
      Provider<SleepReportRepository> sleepReportRepositoryProvider,
      Provider<SoundEventDetector> soundEventDetectorProvider,
      Provider<MotionSampler> motionSamplerProvider,
      Provider<SleepAudioEventDao> sleepAudioEventDaoProvider,
      Provider<AudioClipWriter> audioClipWriterProvider,
      Provider<SleepAudioRetentionPolicy> audioRetentionPolicyProvider,
      Provider<SleepRealtimeMonitorCenter> sleepRealtimeMonitorCenterProvider,
      Provider<SleepMonitorFeatureSettingsRepository> sleepMonitorSettingsRepositoryProvider) {
    return new SleepMonitorService_MembersInjector(notificationFactoryProvider, sleepMonitorOrchestratorProvider, sleepReportRepositoryProvider, soundEventDetectorProvider, motionSamplerProvider, sleepAudioEventDaoProvider, audioClipWriterProvider, audioRetentionPolicyProvider, sleepRealtimeMonitorCenterProvider, sleepMonitorSettingsRepositoryProvider);
  }

  @Override
  public void injectMembers(SleepMonitorService instance) {
    injectNotificationFactory(instance, notificationFactoryProvider.get());
    injectSleepMonitorOrchestrator(instance, sleepMonitorOrchestratorProvider.get());
    injectSleepReportRepository(instance, sleepReportRepositoryProvider.get());
    injectSoundEventDetector(instance, soundEventDetectorProvider.get());
    injectMotionSampler(instance, motionSamplerProvider.get());
    injectSleepAudioEventDao(instance, sleepAudioEventDaoProvider.get());
    injectAudioClipWriter(instance, audioClipWriterProvider.get());
    injectAudioRetentionPolicy(instance, audioRetentionPolicyProvider.get());
    injectSleepRealtimeMonitorCenter(instance, sleepRealtimeMonitorCenterProvider.get());
    injectSleepMonitorSettingsRepository(instance, sleepMonitorSettingsRepositoryProvider.get());
  }

  /**
   * Each static setter writes one field directly with no check, so a null argument leaves the
   * field null; the setters also let a single field be set without building an injector.
   */
  public static void injectNotificationFactory(SleepMonitorService instance,
      SleepMonitorNotificationFactory notificationFactory) {
    instance.notificationFactory = notificationFactory;
  }

  public static void injectSleepMonitorOrchestrator(SleepMonitorService instance,
      SleepMonitorOrchestrator sleepMonitorOrchestrator) {
    // Every injectMembers call takes a value from the orchestrator provider; whether repeated
    // calls share one orchestrator depends on that provider's scope.
    instance.sleepMonitorOrchestrator = sleepMonitorOrchestrator;
  }

  public static void injectSleepReportRepository(SleepMonitorService instance,
      SleepReportRepository sleepReportRepository) {
    instance.sleepReportRepository = sleepReportRepository;
  }

  public static void injectSoundEventDetector(SleepMonitorService instance,
      SoundEventDetector soundEventDetector) {
    instance.soundEventDetector = soundEventDetector;
  }

  public static void injectMotionSampler(SleepMonitorService instance,
      MotionSampler motionSampler) {
    // The field is typed as the MotionSampler interface, so the service receives whatever
    // implementation the provider binds.
    instance.motionSampler = motionSampler;
  }

  public static void injectSleepAudioEventDao(SleepMonitorService instance,
      SleepAudioEventDao sleepAudioEventDao) {
    // The audio event DAO is injected directly, without the database, whereas the orchestrator
    // receives both the database and its own DAOs.
    instance.sleepAudioEventDao = sleepAudioEventDao;
  }

  public static void injectAudioClipWriter(SleepMonitorService instance,
      AudioClipWriter audioClipWriter) {
    instance.audioClipWriter = audioClipWriter;
  }

  public static void injectAudioRetentionPolicy(SleepMonitorService instance,
      SleepAudioRetentionPolicy audioRetentionPolicy) {
    instance.audioRetentionPolicy = audioRetentionPolicy;
  }

  public static void injectSleepRealtimeMonitorCenter(SleepMonitorService instance,
      SleepRealtimeMonitorCenter sleepRealtimeMonitorCenter) {
    // The orchestrator also takes a SleepRealtimeMonitorCenter; whether the service and the
    // orchestrator see the same center depends on how that binding is scoped.
    instance.sleepRealtimeMonitorCenter = sleepRealtimeMonitorCenter;
  }

  public static void injectSleepMonitorSettingsRepository(SleepMonitorService instance,
      SleepMonitorFeatureSettingsRepository sleepMonitorSettingsRepository) {
    instance.sleepMonitorSettingsRepository = sleepMonitorSettingsRepository;
  }
}
