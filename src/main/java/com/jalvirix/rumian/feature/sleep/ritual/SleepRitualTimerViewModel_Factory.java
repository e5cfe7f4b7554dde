/*
 * Builds SleepRitualTimerViewModel objects: get() obtains a SleepRitualRepository from the held
 * provider and passes it to newInstance, which calls the constructor, while create() merely wraps
 * the provider.
 */
package com.jalvirix.rumian.feature.sleep.ritual;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepRitualTimerViewModel_Factory implements Factory<SleepRitualTimerViewModel> {
  private final Provider<SleepRitualRepository> repositoryProvider;

  public SleepRitualTimerViewModel_Factory(Provider<SleepRitualRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SleepRitualTimerViewModel get() {
    // The repository is looked up on every call, so each get() yields a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static SleepRitualTimerViewModel_Factory create(
      Provider<SleepRitualRepository> repositoryProvider) {
    return new SleepRitualTimerViewModel_Factory(repositoryProvider);
  }

  public static SleepRitualTimerViewModel newInstance(SleepRitualRepository repository) {
    return new SleepRitualTimerViewModel(repository);
  }
}
