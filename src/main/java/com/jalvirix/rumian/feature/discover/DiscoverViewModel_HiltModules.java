package com.jalvirix.rumian.feature.discover;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * This class should only be referenced by generated code! This class aggregates Hilt information for
 * the com.jalvirix.rumian.feature.discover.DiscoverViewModel. DO NOT USE THIS CLASS DIRECTLY.
 */
public final class DiscoverViewModel_HiltModules {
  private DiscoverViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The entry is keyed by class name under LazyClassKey, so DiscoverViewModel need not be loaded
     * just to build the map. The value true only marks that the class is present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DiscoverViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map under the same key used by KeyModule.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DiscoverViewModel.class)
    public abstract ViewModel binds(DiscoverViewModel vm);
  }
}
