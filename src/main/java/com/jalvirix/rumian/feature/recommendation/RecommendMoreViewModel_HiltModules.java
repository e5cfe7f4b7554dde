/*
 * Registers RecommendMoreViewModel in two class-keyed multibinding maps. BindsModule adds the
 * injected view model as a ViewModel entry, and KeyModule adds a constant true under the same lazy
 * class key, so both maps must name the same class.
 */
package com.jalvirix.rumian.feature.recommendation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RecommendMoreViewModel_HiltModules {
  private RecommendMoreViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RecommendMoreViewModel.class)
    public abstract ViewModel binds(RecommendMoreViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true. What this entry contributes is its presence under the class key.
     */
    @Provides
    @IntoMap
    @LazyClassKey(RecommendMoreViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
