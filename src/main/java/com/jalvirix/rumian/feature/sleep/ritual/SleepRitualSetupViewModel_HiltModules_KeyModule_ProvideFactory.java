/*
 * Supplies the Boolean map entry for SleepRitualSetupViewModel: get() and provide() both forward
 * to KeyModule.provide(), which returns true, and create() returns a single shared instance.
 */
package com.jalvirix.rumian.feature.sleep.ritual;

import dagger.internal.Factory;

public final class SleepRitualSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SleepRitualSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SleepRitualSetupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers building INSTANCE until create() first runs, and JVM class initialization
   * guarantees that happens once, thread-safely.
   */
  private static final class InstanceHolder {
    private static final SleepRitualSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SleepRitualSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
