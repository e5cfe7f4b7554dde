/*
 * Registers AppRootViewModel in two class-keyed multibound maps: BindsModule adds it as a
 * ViewModel entry, and KeyModule adds true under the same lazy class key.
 */
package com.jalvirix.rumian.app;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppRootViewModel_HiltModules {
  private AppRootViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AppRootViewModel.class)
    public abstract ViewModel binds(AppRootViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AppRootViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
