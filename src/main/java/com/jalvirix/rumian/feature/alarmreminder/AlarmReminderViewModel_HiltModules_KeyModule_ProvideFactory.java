/*
 * Exposes the KeyModule marker for AlarmReminderViewModel as a Dagger Factory of Boolean, using a
 * single shared factory instance.
 */
package com.jalvirix.rumian.feature.alarmreminder;

import dagger.internal.Factory;

public final class AlarmReminderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true from provide is autoboxed to Boolean here.
    return provide();
  }

  public static AlarmReminderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Delegates to the module method so the value comes from one place, which always returns true.
    return AlarmReminderViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AlarmReminderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AlarmReminderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
