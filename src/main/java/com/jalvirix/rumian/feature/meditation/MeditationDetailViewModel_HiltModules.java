/*
 * Registers MeditationDetailViewModel with the injection graph through two nested Dagger modules
 * whose private constructors keep them from being instantiated. BindsModule puts the ViewModel
 * into a map of ViewModel bindings keyed by its class. KeyModule puts true under the same key into
 * a map of Boolean values.
 */
package com.jalvirix.rumian.feature.meditation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MeditationDetailViewModel_HiltModules {
  private MeditationDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MeditationDetailViewModel.class)
    public abstract ViewModel binds(MeditationDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MeditationDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
