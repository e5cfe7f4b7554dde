/*
 * Exposes the KeyModule boolean entry as a Factory. create returns one shared instance kept in
 * InstanceHolder, which class initialization builds the first time create is called. get boxes the
 * result of KeyModule.provide, which is always true.
 */
package com.jalvirix.rumian.feature.story;

import dagger.internal.Factory;

public final class StoryDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StoryDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StoryDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final StoryDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StoryDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
