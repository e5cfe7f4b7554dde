/*
 * Supplies the SoundSyncViewModel key entry as a Dagger factory; get and provide both return
 * KeyModule.provide's constant true.
 */
package com.jalvirix.rumian.app.sync;

import dagger.internal.Factory;

public final class SoundSyncViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SoundSyncViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SoundSyncViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created once, on the first call to create.
   */
  private static final class InstanceHolder {
    private static final SoundSyncViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SoundSyncViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
