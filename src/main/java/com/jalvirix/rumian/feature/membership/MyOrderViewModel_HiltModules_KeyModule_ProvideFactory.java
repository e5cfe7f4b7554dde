/*
 * Exposes KeyModule's constant true through Dagger's Factory interface and boxes it on each get.
 * create always returns the same lazily built instance.
 */
package com.jalvirix.rumian.feature.membership;

import dagger.internal.Factory;

public final class MyOrderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyOrderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyOrderViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder idiom delays building the shared instance until first use and relies on class
     * initialization for thread safety.
     */
    private static final MyOrderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyOrderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
