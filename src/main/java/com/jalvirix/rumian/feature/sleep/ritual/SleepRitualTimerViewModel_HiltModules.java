/*
 * Registers SleepRitualTimerViewModel with Hilt: BindsModule contributes the view model to the
 * ViewModel map, and KeyModule contributes the value true to a Boolean map under the same class
 * key.
 */
package com.jalvirix.rumian.feature.sleep.ritual;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SleepRitualTimerViewModel_HiltModules {
  private SleepRitualTimerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Maps the concrete view model to the ViewModel type with no body, so no extra object is built
     * here.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SleepRitualTimerViewModel.class)
    public abstract ViewModel binds(SleepRitualTimerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SleepRitualTimerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
