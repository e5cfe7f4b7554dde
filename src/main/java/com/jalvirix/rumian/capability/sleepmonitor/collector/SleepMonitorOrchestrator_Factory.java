/*
 * Builds SleepMonitorOrchestrator objects for Dagger from nine providers: the app database, three
 * DAOs, the playback manager, the inference engine, the placement analyzer, the power scheduler
 * and the realtime monitor center. The constructor only stores the providers. On each call, get
 * asks every provider for a value and passes the values in a fixed order to newInstance, which
 * calls the orchestrator's constructor. The static create method wraps the constructor. Callers
 * that already hold every dependency can use newInstance and skip the providers.
 */
package com.jalvirix.rumian.capability.sleepmonitor.collector;

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.capability.sleepmonitor.runtime.SleepRealtimeMonitorCenter;
import com.jalvirix.rumian.core.database.AppDatabase;
import com.jalvirix.rumian.core.database.dao.SleepMonitorGapDao;
import com.jalvirix.rumian.core.database.dao.SleepMonitorSampleDao;
import com.jalvirix.rumian.core.database.dao.SleepSessionDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepMonitorOrchestrator_Factory implements Factory<SleepMonitorOrchestrator> {
  /**
   * Providers are kept instead of values, so each get call resolves the dependencies again;
   * whether that yields shared or new objects depends on how each binding is scoped.
   */
  private final Provider<AppDatabase> databaseProvider;

  private final Provider<SleepMonitorSampleDao> sampleDaoProvider;

  private final Provider<SleepMonitorGapDao> gapDaoProvider;

  private final Provider<SleepSessionDao> sessionDaoProvider;

  private final Provider<AudioPlaybackManager> playbackManagerProvider;

  private final Provider<SleepInferenceEngine> inferenceEngineProvider;

  private final Provider<PhonePlacementAnalyzer> placementAnalyzerProvider;

  private final Provider<MonitorPowerScheduler> powerSchedulerProvider;

  private final Provider<SleepRealtimeMonitorCenter> realtimeCenterProvider;

  /**
   * Stores the providers without calling them, so no dependency is created until get runs.
   */
  public SleepMonitorOrchestrator_Factory(Provider<AppDatabase> databaseProvider,
      Provider<SleepMonitorSampleDao> sampleDaoProvider,
      Provider<SleepMonitorGapDao> gapDaoProvider,
      Provider<SleepSessionDao> sessionDaoProvider,
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<SleepInferenceEngine> inferenceEngineProvider,
      Provider<PhonePlacementAnalyzer> placementAnalyzerProvider,
      Provider<MonitorPowerScheduler> powerSchedulerProvider,
      Provider<SleepRealtimeMonitorCenter> realtimeCenterProvider) {
    this.databaseProvider = databaseProvider;
    this.sampleDaoProvider = sampleDaoProvider;
    this.gapDaoProvider = gapDaoProvider;
    this.sessionDaoProvider = sessionDaoProvider;
    this.playbackManagerProvider = playbackManagerProvider;
    this.inferenceEngineProvider = inferenceEngineProvider;
    this.placementAnalyzerProvider = placementAnalyzerProvider;
    this.powerSchedulerProvider = powerSchedulerProvider;
    this.realtimeCenterProvider = realtimeCenterProvider;
  }

  @Override
  public SleepMonitorOrchestrator get() {
    // Java evaluates the arguments left to right, so the database is resolved first and the
    // realtime center last.
    return newInstance(databaseProvider.get(), sampleDaoProvider.get(), gapDaoProvider.get(), sessionDaoProvider.get(), playbackManagerProvider.get(), inferenceEngineProvider.get(), placementAnalyzerProvider.get(), powerSchedulerProvider.get(), realtimeCenterProvider.get());
  }

  public static SleepMonitorOrchestrator_Factory create(
      Provider<AppDatabase> databaseProvider, Provider<SleepMonitorSampleDao> sampleDaoProvider,
      Provider<SleepMonitorGapDao> gapDaoProvider, Provider<SleepSessionDao> sessionDaoProvider,
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<SleepInferenceEngine> inferenceEngineProvider,
      Provider<PhonePlacementAnalyzer> placementAnalyzerProvider,
      Provider<MonitorPowerScheduler> powerSchedulerProvider,
      Provider<SleepRealtimeMonitorCenter> realtimeCenterProvider) {
    // Each call allocates a new factory; unlike the dependency-free factories, this one has no
    // shared instance.
    return new SleepMonitorOrchestrator_Factory(databaseProvider, sampleDaoProvider, gapDaoProvider, sessionDaoProvider, playbackManagerProvider, inferenceEngineProvider, placementAnalyzerProvider, powerSchedulerProvider, realtimeCenterProvider);
  }

  /**
   * Passes its arguments straight to the orchestrator constructor with no checks, so a caller
   * outside injection must supply every dependency itself.
   */
  public static SleepMonitorOrchestrator newInstance(AppDatabase database,
      SleepMonitorSampleDao sampleDao, SleepMonitorGapDao gapDao, SleepSessionDao sessionDao,
      AudioPlaybackManager playbackManager, SleepInferenceEngine inferenceEngine,
      PhonePlacementAnalyzer placementAnalyzer, MonitorPowerScheduler powerScheduler,
      SleepRealtimeMonitorCenter realtimeCenter) {
    return new SleepMonitorOrchestrator(database, sampleDao, gapDao, sessionDao, playbackManager, inferenceEngine, placementAnalyzer, powerScheduler, realtimeCenter);
  }
}
