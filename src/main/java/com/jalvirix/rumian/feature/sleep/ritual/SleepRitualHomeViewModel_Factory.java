/*
 * Builds SleepRitualHomeViewModel objects: get() takes a SleepRitualRepository from the held
 * provider and passes it to newInstance, which calls the constructor directly, while create() just
 * wraps a provider.
 */
package com.jalvirix.rumian.feature.sleep.ritual;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepRitualHomeViewModel_Factory implements Factory<SleepRitualHomeViewModel> {
  private final Provider<SleepRitualRepository> repositoryProvider;

  public SleepRitualHomeViewModel_Factory(Provider<SleepRitualRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SleepRitualHomeViewModel get() {
    // Because the provider is queried on each call, every get() returns a fresh view model.
    return newInstance(repositoryProvider.get());
  }

  public static SleepRitualHomeViewModel_Factory create(
      Provider<SleepRitualRepository> repositoryProvider) {
    return new SleepRitualHomeViewModel_Factory(repositoryProvider);
  }

  public static SleepRitualHomeViewModel newInstance(SleepRitualRepository repository) {
    return new SleepRitualHomeViewModel(repository);
  }
}
