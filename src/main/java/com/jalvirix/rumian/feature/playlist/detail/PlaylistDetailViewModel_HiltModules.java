/*
 * Registers PlaylistDetailViewModel with two Dagger map entries that share its class as key:
 * BindsModule maps it as a ViewModel, and KeyModule maps the same key to true.
 */
package com.jalvirix.rumian.feature.playlist.detail;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlaylistDetailViewModel_HiltModules {
  private PlaylistDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PlaylistDetailViewModel.class)
    public abstract ViewModel binds(PlaylistDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is fixed at true, so this map records only which class keys are present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PlaylistDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
