/*
 * Registers PlayHistoryViewModel in Hilt's view model maps. BindsModule maps the class key to the
 * instance as a ViewModel, and KeyModule maps the same key to a true flag that marks the class as
 * injectable.
 */
package com.jalvirix.rumian.feature.history;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlayHistoryViewModel_HiltModules {
  private PlayHistoryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PlayHistoryViewModel.class)
    public abstract ViewModel binds(PlayHistoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlayHistoryViewModel.class)
    public static boolean provide() {
      // Only the presence of this entry matters; the value is always true.
      return true;
    }
  }
}
