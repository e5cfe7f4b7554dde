/*
 * Registers ProfileDetailViewModel in two class-keyed multibinding maps. BindsModule adds the
 * injected instance as a ViewModel entry, and KeyModule adds a constant true under the same lazy
 * class key, so the class also appears in the key map.
 */
package com.jalvirix.rumian.feature.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfileDetailViewModel_HiltModules {
  private ProfileDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProfileDetailViewModel.class)
    public abstract ViewModel binds(ProfileDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProfileDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
