/*
 * Wraps KeyModule.provide in a Dagger factory for the AuthGateViewModel key entry; get boxes the
 * constant true.
 */
package com.jalvirix.rumian.app.navigation;

import dagger.internal.Factory;

public final class AuthGateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AuthGateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AuthGateViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created once, when create first touches this holder class.
   */
  private static final class InstanceHolder {
    private static final AuthGateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AuthGateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
