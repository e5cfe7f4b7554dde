/*
 * Exposes KeyModule's constant true flag for ProfileDetailViewModel as a Dagger Factory by calling
 * the module's static provide().
 */
package com.jalvirix.rumian.feature.profile;

import dagger.internal.Factory;

public final class ProfileDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProfileDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProfileDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This holder creates the one shared instance on the first call to create(). Because the factory
   * keeps no state, every caller can use the same object.
   */
  private static final class InstanceHolder {
    private static final ProfileDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProfileDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
