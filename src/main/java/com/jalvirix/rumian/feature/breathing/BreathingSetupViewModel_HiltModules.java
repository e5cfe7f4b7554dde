/*
 * Registers BreathingSetupViewModel in Dagger's multibinding maps under one lazy class key.
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule maps it to a boolean.
 */
package com.jalvirix.rumian.feature.breathing;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BreathingSetupViewModel_HiltModules {
  private BreathingSetupViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BreathingSetupViewModel.class)
    public abstract ViewModel binds(BreathingSetupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BreathingSetupViewModel.class)
    public static boolean provide() {
      // Constant value, so the entry's class key is its only distinguishing part.
      return true;
    }
  }
}
