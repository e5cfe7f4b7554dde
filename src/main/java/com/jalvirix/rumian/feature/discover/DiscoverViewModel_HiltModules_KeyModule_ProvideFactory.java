/*
 * Exposes the value of DiscoverViewModel_HiltModules.KeyModule.provide() as a Dagger
 * Factory<Boolean>. create() always returns one shared instance held in a nested holder class, and
 * get() boxes the true result.
 */
package com.jalvirix.rumian.feature.discover;

import dagger.internal.Factory;

public final class DiscoverViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DiscoverViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DiscoverViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DiscoverViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DiscoverViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
