/*
 * Exposes the KeyModule boolean entry as a Factory. create returns a single shared instance from
 * InstanceHolder, which class initialization builds on first access. get boxes the result of
 * KeyModule.provide, which always returns true.
 */
package com.jalvirix.rumian.feature.topic;

import dagger.internal.Factory;

public final class TopicDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TopicDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TopicDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TopicDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TopicDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
