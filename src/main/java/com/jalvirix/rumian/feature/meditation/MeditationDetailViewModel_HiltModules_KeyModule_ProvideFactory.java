/*
 * Exposes KeyModule's constant true as a Dagger Factory and boxes it to a Boolean on each get.
 * Because the factory holds no state, a single shared instance serves every caller.
 */
package com.jalvirix.rumian.feature.meditation;

import dagger.internal.Factory;

public final class MeditationDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MeditationDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MeditationDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class defers building the one shared factory until create first runs. JVM class
     * initialization makes that one-time creation thread-safe.
     */
    private static final MeditationDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MeditationDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
