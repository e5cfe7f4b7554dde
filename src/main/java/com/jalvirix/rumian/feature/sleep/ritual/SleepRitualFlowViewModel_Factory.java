/*
 * Constructs SleepRitualFlowViewModel objects: get() asks the stored provider for a
 * SleepRitualRepository and hands it to newInstance, which calls the constructor, while create()
 * only wraps a provider.
 */
package com.jalvirix.rumian.feature.sleep.ritual;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepRitualFlowViewModel_Factory implements Factory<SleepRitualFlowViewModel> {
  private final Provider<SleepRitualRepository> repositoryProvider;

  public SleepRitualFlowViewModel_Factory(Provider<SleepRitualRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SleepRitualFlowViewModel get() {
    // The repository is resolved on every call, so each get() yields a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static SleepRitualFlowViewModel_Factory create(
      Provider<SleepRitualRepository> repositoryProvider) {
    return new SleepRitualFlowViewModel_Factory(repositoryProvider);
  }

  public static SleepRitualFlowViewModel newInstance(SleepRitualRepository repository) {
    return new SleepRitualFlowViewModel(repository);
  }
}
