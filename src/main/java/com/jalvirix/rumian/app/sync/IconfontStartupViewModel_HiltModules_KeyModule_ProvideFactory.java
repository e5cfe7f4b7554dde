/*
 * Serves the IconfontStartupViewModel key entry as a Dagger factory by delegating to
 * KeyModule.provide, which always returns true.
 */
package com.jalvirix.rumian.app.sync;

import dagger.internal.Factory;

public final class IconfontStartupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static IconfontStartupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return IconfontStartupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE once, on the first call to create, and create returns that same object
   * every time after.
   */
  private static final class InstanceHolder {
    private static final IconfontStartupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new IconfontStartupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
