/*
 * Builds SleepRecordSetupViewModel objects for Dagger. It stores one Provider for each constructor
 * dependency, and each get call asks every provider for a value and passes the four values to
 * newInstance. create wraps four providers in a new factory. newInstance calls the constructor
 * directly with objects that are already resolved, so both routes end in the same constructor
 * call.
 */
package com.jalvirix.rumian.feature.sleep.record;

import com.jalvirix.rumian.capability.alarm.WakeAlarmManager;
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager;
import com.jalvirix.rumian.data.repository.home.HomeSleepAssistantRepository;
import com.jalvirix.rumian.feature.home.HomeSleepAssistantSelectionPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepRecordSetupViewModel_Factory implements Factory<SleepRecordSetupViewModel> {
  /**
   * Providers are stored here, not resolved. Each one is asked for a value only when get runs, so
   * the provider's own scoping decides whether repeated calls share one object.
   */
  private final Provider<WakeAlarmManager> wakeAlarmManagerProvider;

  private final Provider<SleepSessionManager> sleepSessionManagerProvider;

  private final Provider<HomeSleepAssistantSelectionPrefs> homeSleepAssistantSelectionPrefsProvider;

  private final Provider<HomeSleepAssistantRepository> homeSleepAssistantRepositoryProvider;

  public SleepRecordSetupViewModel_Factory(Provider<WakeAlarmManager> wakeAlarmManagerProvider,
      Provider<SleepSessionManager> sleepSessionManagerProvider,
      Provider<HomeSleepAssistantSelectionPrefs> homeSleepAssistantSelectionPrefsProvider,
      Provider<HomeSleepAssistantRepository> homeSleepAssistantRepositoryProvider) {
    this.wakeAlarmManagerProvider = wakeAlarmManagerProvider;
    this.sleepSessionManagerProvider = sleepSessionManagerProvider;
    this.homeSleepAssistantSelectionPrefsProvider = homeSleepAssistantSelectionPrefsProvider;
    this.homeSleepAssistantRepositoryProvider = homeSleepAssistantRepositoryProvider;
  }

  @Override
  public SleepRecordSetupViewModel get() {
    // Arguments are evaluated left to right in the constructor's parameter order: alarm manager,
    // session manager, selection prefs, repository. If a provider throws, the view model is never
    // built.
    return newInstance(wakeAlarmManagerProvider.get(), sleepSessionManagerProvider.get(), homeSleepAssistantSelectionPrefsProvider.get(), homeSleepAssistantRepositoryProvider.get());
  }

  public static SleepRecordSetupViewModel_Factory create(
      Provider<WakeAlarmManager> wakeAlarmManagerProvider,
      Provider<SleepSessionManager> sleepSessionManagerProvider,
      Provider<HomeSleepAssistantSelectionPrefs> homeSleepAssistantSelectionPrefsProvider,
      Provider<HomeSleepAssistantRepository> homeSleepAssistantRepositoryProvider) {
    return new SleepRecordSetupViewModel_Factory(wakeAlarmManagerProvider, sleepSessionManagerProvider, homeSleepAssistantSelectionPrefsProvider, homeSleepAssistantRepositoryProvider);
  }

  /**
   * Needs no providers, so a caller holding the four objects can build the view model by hand.
   */
  public static SleepRecordSetupViewModel newInstance(WakeAlarmManager wakeAlarmManager,
      SleepSessionManager sleepSessionManager,
      HomeSleepAssistantSelectionPrefs homeSleepAssistantSelectionPrefs,
      HomeSleepAssistantRepository homeSleepAssistantRepository) {
    return new SleepRecordSetupViewModel(wakeAlarmManager, sleepSessionManager, homeSleepAssistantSelectionPrefs, homeSleepAssistantRepository);
  }
}
