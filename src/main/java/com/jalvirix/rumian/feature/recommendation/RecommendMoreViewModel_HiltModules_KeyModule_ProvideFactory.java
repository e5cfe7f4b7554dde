/*
 * Exposes KeyModule's constant true flag for RecommendMoreViewModel as a Dagger Factory by calling
 * the module's static provide().
 */
package com.jalvirix.rumian.feature.recommendation;

import dagger.internal.Factory;

public final class RecommendMoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RecommendMoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RecommendMoreViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This holder creates the single shared instance the first time create() is called. The factory
   * keeps no state, so one object serves every caller.
   */
  private static final class InstanceHolder {
    private static final RecommendMoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecommendMoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
