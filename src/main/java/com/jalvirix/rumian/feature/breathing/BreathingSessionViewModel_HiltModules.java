/*
 * Registers BreathingSessionViewModel in Dagger's multibinding maps. BindsModule maps its lazy
 * class key to the view model as a ViewModel, and KeyModule maps the same key to a boolean.
 */
package com.jalvirix.rumian.feature.breathing;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BreathingSessionViewModel_HiltModules {
  private BreathingSessionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BreathingSessionViewModel.class)
    public abstract ViewModel binds(BreathingSessionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BreathingSessionViewModel.class)
    public static boolean provide() {
      // A fixed value, so only the class key distinguishes this map entry.
      return true;
    }
  }
}
