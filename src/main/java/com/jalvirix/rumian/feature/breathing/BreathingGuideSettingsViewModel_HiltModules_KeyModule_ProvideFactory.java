/*
 * Wraps KeyModule's constant true in a Dagger Factory of Boolean and shares one instance of the
 * factory, since it has no state.
 */
package com.jalvirix.rumian.feature.breathing;

import dagger.internal.Factory;

public final class BreathingGuideSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BreathingGuideSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BreathingGuideSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder defers creating INSTANCE until create first touches it. The JVM's class
   * initialization makes that happen exactly once.
   */
  private static final class InstanceHolder {
    private static final BreathingGuideSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BreathingGuideSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
