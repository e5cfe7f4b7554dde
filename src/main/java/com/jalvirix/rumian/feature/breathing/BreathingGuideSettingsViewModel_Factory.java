/*
 * Constructs BreathingGuideSettingsViewModel objects. The BreathingGuideSettingsStore they need is
 * fetched from a provider at build time, not when the factory is created.
 */
package com.jalvirix.rumian.feature.breathing;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BreathingGuideSettingsViewModel_Factory implements Factory<BreathingGuideSettingsViewModel> {
  private final Provider<BreathingGuideSettingsStore> settingsStoreProvider;

  public BreathingGuideSettingsViewModel_Factory(
      Provider<BreathingGuideSettingsStore> settingsStoreProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public BreathingGuideSettingsViewModel get() {
    // The store is requested only inside get, so creating the factory through create or its
    // constructor never calls the store provider.
    return newInstance(settingsStoreProvider.get());
  }

  public static BreathingGuideSettingsViewModel_Factory create(
      Provider<BreathingGuideSettingsStore> settingsStoreProvider) {
    return new BreathingGuideSettingsViewModel_Factory(settingsStoreProvider);
  }

  public static BreathingGuideSettingsViewModel newInstance(BreathingGuideSettingsStore settingsStore) {
    return new BreathingGuideSettingsViewModel(settingsStore);
  }
}
