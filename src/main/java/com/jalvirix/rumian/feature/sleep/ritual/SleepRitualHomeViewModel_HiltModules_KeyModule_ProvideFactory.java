/*
 * Provides the Boolean map entry for SleepRitualHomeViewModel: get() and provide() delegate to
 * KeyModule.provide(), which returns true, and create() always hands back the same instance.
 */
package com.jalvirix.rumian.feature.sleep.ritual;

import dagger.internal.Factory;

public final class SleepRitualHomeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SleepRitualHomeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SleepRitualHomeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created only when create() first touches this holder, and JVM class loading keeps
   * that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final SleepRitualHomeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SleepRitualHomeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
