/*
 * Hands KeyModule's true flag to Dagger as a Boolean; get() and provide() both delegate to
 * KeyModule.provide(), and create() returns one shared stateless factory.
 */
package com.jalvirix.rumian.feature.history;

import dagger.internal.Factory;

public final class PlayHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlayHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PlayHistoryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Built when InstanceHolder first loads, on the first create() call, then reused by every
     * later call.
     */
    private static final PlayHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlayHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
