/*
 * Registers MyOrderViewModel under its class key in two maps: the ViewModel binding map through
 * BindsModule and a Boolean map holding true through KeyModule. Private constructors keep both
 * modules from being instantiated.
 */
package com.jalvirix.rumian.feature.membership;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MyOrderViewModel_HiltModules {
  private MyOrderViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MyOrderViewModel.class)
    public abstract ViewModel binds(MyOrderViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MyOrderViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
