/*
 * Registers AuthGateViewModel with Hilt under its class key. BindsModule maps the class to the
 * injected instance as a ViewModel. KeyModule maps the same key to a constant true, so the second
 * map records only that the key is present.
 */
package com.jalvirix.rumian.app.navigation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthGateViewModel_HiltModules {
  private AuthGateViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AuthGateViewModel.class)
    public abstract ViewModel binds(AuthGateViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AuthGateViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
