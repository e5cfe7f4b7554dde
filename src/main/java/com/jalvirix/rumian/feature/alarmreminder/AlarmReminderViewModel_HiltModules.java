/*
 * Registers AlarmReminderViewModel with the ViewModel multibinding maps that Hilt reads, through
 * two modules that share the same lazy class key.
 */
package com.jalvirix.rumian.feature.alarmreminder;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AlarmReminderViewModel_HiltModules {
  private AlarmReminderViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to a ViewModel map under its class key; the binding casts and adds no
     * code of its own.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AlarmReminderViewModel.class)
    public abstract ViewModel binds(AlarmReminderViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Puts a true marker into a separate map under the same class key, recording that this view
     * model class is present.
     */
    @Provides
    @IntoMap
    @LazyClassKey(AlarmReminderViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
