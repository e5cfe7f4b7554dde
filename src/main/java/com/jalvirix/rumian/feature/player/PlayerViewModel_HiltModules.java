/*
 * Registers PlayerViewModel in two Dagger multibinding maps under its class key: BindsModule binds
 * it as a ViewModel entry, and KeyModule adds a true flag.
 */
package com.jalvirix.rumian.feature.player;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlayerViewModel_HiltModules {
  private PlayerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The method has no body; Dagger uses the existing PlayerViewModel binding itself as this map
     * value.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PlayerViewModel.class)
    public abstract ViewModel binds(PlayerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlayerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
