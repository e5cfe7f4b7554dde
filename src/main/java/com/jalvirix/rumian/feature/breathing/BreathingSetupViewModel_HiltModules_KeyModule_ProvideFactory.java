/*
 * Adapts the setup view model's KeyModule constant into a Dagger Factory of Boolean with one
 * shared, stateless instance.
 */
package com.jalvirix.rumian.feature.breathing;

import dagger.internal.Factory;

public final class BreathingSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BreathingSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BreathingSetupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization of this holder creates INSTANCE once, on the first create call.
   */
  private static final class InstanceHolder {
    private static final BreathingSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BreathingSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
