/*
 * Registers BreathingGuideSettingsViewModel in two Dagger multibinding maps under the same lazy
 * class key. BindsModule maps that key to the view model, typed as ViewModel, and KeyModule maps
 * it to a boolean.
 */
package com.jalvirix.rumian.feature.breathing;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BreathingGuideSettingsViewModel_HiltModules {
  private BreathingGuideSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BreathingGuideSettingsViewModel.class)
    public abstract ViewModel binds(BreathingGuideSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BreathingGuideSettingsViewModel.class)
    public static boolean provide() {
      // The value is a constant, so entries in this map differ only by their class key.
      return true;
    }
  }
}
