/*
 * Exposes KeyModule's constant true flag for PlaylistViewModel as a Dagger Factory by calling the
 * module's static provide().
 */
package com.jalvirix.rumian.feature.playlist.list;

import dagger.internal.Factory;

public final class PlaylistViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlaylistViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PlaylistViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * This holder creates the one shared instance the first time create() is called. Sharing is
   * harmless because the factory keeps no state.
   */
  private static final class InstanceHolder {
    private static final PlaylistViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlaylistViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
