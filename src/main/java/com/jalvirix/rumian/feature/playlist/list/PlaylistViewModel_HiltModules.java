/*
 * Registers PlaylistViewModel in two class-keyed multibinding maps. BindsModule adds the injected
 * view model as a ViewModel entry, and KeyModule adds a constant true under the same lazy class
 * key, so both entries must name the same class to match.
 */
package com.jalvirix.rumian.feature.playlist.list;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlaylistViewModel_HiltModules {
  private PlaylistViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PlaylistViewModel.class)
    public abstract ViewModel binds(PlaylistViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlaylistViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
