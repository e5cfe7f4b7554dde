/*
 * Creates SleepRitualSetupViewModel objects: get() pulls a SleepRitualRepository from the stored
 * provider and hands it to newInstance, which calls the constructor, while create() only wraps the
 * provider.
 */
package com.jalvirix.rumian.feature.sleep.ritual;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepRitualSetupViewModel_Factory implements Factory<SleepRitualSetupViewModel> {
  private final Provider<SleepRitualRepository> repositoryProvider;

  public SleepRitualSetupViewModel_Factory(Provider<SleepRitualRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SleepRitualSetupViewModel get() {
    // Each call resolves the repository again and constructs a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static SleepRitualSetupViewModel_Factory create(
      Provider<SleepRitualRepository> repositoryProvider) {
    return new SleepRitualSetupViewModel_Factory(repositoryProvider);
  }

  public static SleepRitualSetupViewModel newInstance(SleepRitualRepository repository) {
    return new SleepRitualSetupViewModel(repository);
  }
}
