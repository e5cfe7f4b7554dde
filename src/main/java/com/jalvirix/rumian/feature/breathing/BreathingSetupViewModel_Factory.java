/*
 * Builds BreathingSetupViewModel from a breathing pattern repository and a guide settings store.
 * Both are taken from providers at the moment get is called and then passed straight to the view
 * model constructor.
 */
package com.jalvirix.rumian.feature.breathing;

import com.jalvirix.rumian.data.repository.breathing.BreathingPatternRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BreathingSetupViewModel_Factory implements Factory<BreathingSetupViewModel> {
  private final Provider<BreathingPatternRepository> repositoryProvider;

  private final Provider<BreathingGuideSettingsStore> guideSettingsStoreProvider;

  public BreathingSetupViewModel_Factory(Provider<BreathingPatternRepository> repositoryProvider,
      Provider<BreathingGuideSettingsStore> guideSettingsStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.guideSettingsStoreProvider = guideSettingsStoreProvider;
  }

  @Override
  public BreathingSetupViewModel get() {
    // Both providers are read on each call, so every get returns a new view model. The store it
    // receives may be shared with other breathing view models, depending on how its provider is
    // scoped.
    return newInstance(repositoryProvider.get(), guideSettingsStoreProvider.get());
  }

  public static BreathingSetupViewModel_Factory create(
      Provider<BreathingPatternRepository> repositoryProvider,
      Provider<BreathingGuideSettingsStore> guideSettingsStoreProvider) {
    return new BreathingSetupViewModel_Factory(repositoryProvider, guideSettingsStoreProvider);
  }

  /**
   * Shared by get and by callers that already have both dependencies; the argument order matches
   * the constructor.
   */
  public static BreathingSetupViewModel newInstance(BreathingPatternRepository repository,
      BreathingGuideSettingsStore guideSettingsStore) {
    return new BreathingSetupViewModel(repository, guideSettingsStore);
  }
}
