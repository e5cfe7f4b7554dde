/*
 * Adds MemberPayViewModel to the graph's ViewModel map and puts a true flag into a Boolean map,
 * both under the ViewModel's class as the key. Neither nested module can be instantiated, because
 * both constructors are private.
 */
package com.jalvirix.rumian.feature.membership;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MemberPayViewModel_HiltModules {
  private MemberPayViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MemberPayViewModel.class)
    public abstract ViewModel binds(MemberPayViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MemberPayViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
