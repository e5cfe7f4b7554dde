/*
 * Exposes KeyModule's constant true as a Dagger factory, so the key entry can be supplied like any
 * other binding.
 */
package com.jalvirix.rumian.app.bottomplayer;

import dagger.internal.Factory;

public final class BottomPlayerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BottomPlayerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BottomPlayerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises INSTANCE once, on the first call to create, so every caller shares one
   * factory.
   */
  private static final class InstanceHolder {
    private static final BottomPlayerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BottomPlayerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
