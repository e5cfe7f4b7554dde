/*
 * Exposes the value of FavoriteViewModel_HiltModules.KeyModule.provide() as a Dagger
 * Factory<Boolean>. create() always returns one instance held by a nested class initialised once,
 * and get() boxes the true result.
 */
package com.jalvirix.rumian.feature.favorite;

import dagger.internal.Factory;

public final class FavoriteViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FavoriteViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FavoriteViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FavoriteViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FavoriteViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
