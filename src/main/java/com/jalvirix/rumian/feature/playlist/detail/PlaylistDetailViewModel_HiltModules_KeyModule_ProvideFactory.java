/*
 * Supplies the Boolean true for PlaylistDetailViewModel's key entry by delegating to
 * KeyModule.provide(). get() boxes the result, and create() always returns one shared factory.
 */
package com.jalvirix.rumian.feature.playlist.detail;

import dagger.internal.Factory;

public final class PlaylistDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlaylistDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PlaylistDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class: the JVM creates INSTANCE only when create() first touches this class, and only
   * once.
   */
  private static final class InstanceHolder {
    private static final PlaylistDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlaylistDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
