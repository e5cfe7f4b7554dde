/*
 * Adds SleepViewModel to two Dagger maps keyed by its class. BindsModule supplies the injected
 * instance as a ViewModel, and KeyModule puts a constant true under the same key.
 */
package com.jalvirix.rumian.feature.sleep;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SleepViewModel_HiltModules {
  private SleepViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SleepViewModel.class)
    public abstract ViewModel binds(SleepViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so the entry carries nothing beyond its key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SleepViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
