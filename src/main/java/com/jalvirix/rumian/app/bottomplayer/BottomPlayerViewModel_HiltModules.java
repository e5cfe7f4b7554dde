/*
 * Registers BottomPlayerViewModel in Hilt's view model maps under its class key. BindsModule puts
 * the injected instance into the ViewModel map. KeyModule adds a matching entry whose value is
 * always true, so only the key carries meaning.
 */
package com.jalvirix.rumian.app.bottomplayer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BottomPlayerViewModel_HiltModules {
  private BottomPlayerViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BottomPlayerViewModel.class)
    public abstract ViewModel binds(BottomPlayerViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BottomPlayerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
