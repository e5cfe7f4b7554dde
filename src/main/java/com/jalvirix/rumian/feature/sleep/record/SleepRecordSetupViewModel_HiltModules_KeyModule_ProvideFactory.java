/*
 * Exposes the constant flag from KeyModule.provide through Dagger's Factory interface, using one
 * shared instance that holds no state.
 */
package com.jalvirix.rumian.feature.sleep.record;

import dagger.internal.Factory;

public final class SleepRecordSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SleepRecordSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The JVM creates the INSTANCE field when InstanceHolder is first used, and every later call
    // returns that same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SleepRecordSetupViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SleepRecordSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SleepRecordSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
