/*
 * Fills three fields of a WakeAlarmActivity from the providers passed in at construction: the
 * ringtone player, the sleep session manager and the sleep monitor settings repository.
 * injectMembers asks each provider for a value and writes it through the matching static method,
 * which assigns the field directly, so those fields must be visible from this package. Each static
 * method can also be called on its own to set one field without touching the others.
 */
package com.jalvirix.rumian.capability.alarm;

import com.jalvirix.rumian.capability.playback.session.SleepSessionManager;
import com.jalvirix.rumian.capability.sleepmonitor.settings.SleepMonitorFeatureSettingsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WakeAlarmActivity_MembersInjector implements MembersInjector<WakeAlarmActivity> {
  private final Provider<AlarmRingtonePlayer> alarmRingtonePlayerProvider;

  private final Provider<SleepSessionManager> sleepSessionManagerProvider;

  private final Provider<SleepMonitorFeatureSettingsRepository> sleepMonitorSettingsRepositoryProvider;

  public WakeAlarmActivity_MembersInjector(
      Provider<AlarmRingtonePlayer> alarmRingtonePlayerProvider,
      Provider<SleepSessionManager> sleepSessionManagerProvider,
      Provider<SleepMonitorFeatureSettingsRepository> sleepMonitorSettingsRepositoryProvider) {
    this.alarmRingtonePlayerProvider = alarmRingtonePlayerProvider;
    this.sleepSessionManagerProvider = sleepSessionManagerProvider;
    this.sleepMonitorSettingsRepositoryProvider = sleepMonitorSettingsRepositoryProvider;
  }

  public static MembersInjector<WakeAlarmActivity> create(
      Provider<AlarmRingtonePlayer> alarmRingtonePlayerProvider,
      Provider<SleepSessionManager> sleepSessionManagerProvider,
      Provider<SleepMonitorFeatureSettingsRepository> sleepMonitorSettingsRepositoryProvider) {
    return new WakeAlarmActivity_MembersInjector(alarmRingtonePlayerProvider, sleepSessionManagerProvider, sleepMonitorSettingsRepositoryProvider);
  }

  @Override
  public void injectMembers(WakeAlarmActivity instance) {
    // Fields are set in this fixed order, each from a fresh get(); if a provider throws, the
    // fields already set keep their new values and the later ones stay as they were.
    injectAlarmRingtonePlayer(instance, alarmRingtonePlayerProvider.get());
    injectSleepSessionManager(instance, sleepSessionManagerProvider.get());
    injectSleepMonitorSettingsRepository(instance, sleepMonitorSettingsRepositoryProvider.get());
  }

  /**
   * Assigns the value as given, with no null check.
   */
  public static void injectAlarmRingtonePlayer(WakeAlarmActivity instance,
      AlarmRingtonePlayer alarmRingtonePlayer) {
    instance.alarmRingtonePlayer = alarmRingtonePlayer;
  }

  public static void injectSleepSessionManager(WakeAlarmActivity instance,
      SleepSessionManager sleepSessionManager) {
    instance.sleepSessionManager = sleepSessionManager;
  }

  public static void injectSleepMonitorSettingsRepository(WakeAlarmActivity instance,
      SleepMonitorFeatureSettingsRepository sleepMonitorSettingsRepository) {
    instance.sleepMonitorSettingsRepository = sleepMonitorSettingsRepository;
  }
}
