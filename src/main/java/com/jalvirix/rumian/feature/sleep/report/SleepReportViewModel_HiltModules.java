/*
 * Adds SleepReportViewModel to two Dagger map multibindings under a lazy class key: a map of
 * Boolean flags and a map of ViewModel bindings.
 */
package com.jalvirix.rumian.feature.sleep.report;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SleepReportViewModel_HiltModules {
  private SleepReportViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SleepReportViewModel.class)
    public static boolean provide() {
      // The value is a constant true, so entries in the Boolean map differ only by class key.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SleepReportViewModel.class)
    public abstract ViewModel binds(SleepReportViewModel vm);
  }
}
