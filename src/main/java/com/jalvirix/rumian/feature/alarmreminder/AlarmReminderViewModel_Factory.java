/*
 * Creates AlarmReminderViewModel instances for Dagger, each built around the
 * AlarmReminderRepository taken from the injected provider.
 */
package com.jalvirix.rumian.feature.alarmreminder;

import com.jalvirix.rumian.data.repository.alarmreminder.AlarmReminderRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmReminderViewModel_Factory implements Factory<AlarmReminderViewModel> {
  private final Provider<AlarmReminderRepository> repositoryProvider;

  public AlarmReminderViewModel_Factory(Provider<AlarmReminderRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AlarmReminderViewModel get() {
    // No caching happens here; each call yields a new view model, though the repository may be
    // shared if its provider is scoped.
    return newInstance(repositoryProvider.get());
  }

  public static AlarmReminderViewModel_Factory create(
      Provider<AlarmReminderRepository> repositoryProvider) {
    return new AlarmReminderViewModel_Factory(repositoryProvider);
  }

  /**
   * Static path for building the view model directly from a repository without going through a
   * provider.
   */
  public static AlarmReminderViewModel newInstance(AlarmReminderRepository repository) {
    return new AlarmReminderViewModel(repository);
  }
}
