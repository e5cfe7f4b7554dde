/*
 * Gives Dagger the constant true from SleepViewModel_HiltModules.KeyModule as a Factory<Boolean>,
 * and create always returns the same shared instance.
 */
package com.jalvirix.rumian.feature.sleep;

import dagger.internal.Factory;

public final class SleepViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SleepViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SleepViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE once, on the first use of this holder, which happens on the first
   * create call.
   */
  private static final class InstanceHolder {
    private static final SleepViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SleepViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
