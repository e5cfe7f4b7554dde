/*
 * Registers IconfontStartupViewModel in Hilt's view model maps, keyed by its class. BindsModule
 * exposes the injected instance as a ViewModel. KeyModule adds the same key with a constant true,
 * so only the key matters there.
 */
package com.jalvirix.rumian.app.sync;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class IconfontStartupViewModel_HiltModules {
  private IconfontStartupViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(IconfontStartupViewModel.class)
    public abstract ViewModel binds(IconfontStartupViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(IconfontStartupViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
