/*
 * Gives Dagger the constant true from SleepAssistantViewModel_HiltModules.KeyModule as a
 * Factory<Boolean>. get boxes it, and create always returns the same shared instance.
 */
package com.jalvirix.rumian.feature.sleep.assistant;

import dagger.internal.Factory;

public final class SleepAssistantViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SleepAssistantViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SleepAssistantViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE once, on the first use of this holder, which happens on the first
   * create call.
   */
  private static final class InstanceHolder {
    private static final SleepAssistantViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SleepAssistantViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
