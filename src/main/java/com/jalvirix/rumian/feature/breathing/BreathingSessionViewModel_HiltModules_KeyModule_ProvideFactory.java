/*
 * Exposes the session view model's KeyModule constant as a Dagger Factory of Boolean, reusing a
 * single stateless instance.
 */
package com.jalvirix.rumian.feature.breathing;

import dagger.internal.Factory;

public final class BreathingSessionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BreathingSessionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the lazily created holder instance instead of allocating, so repeated create calls
    // all yield the same factory.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BreathingSessionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final BreathingSessionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BreathingSessionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
