/*
 * Supplies PlaybackUiStateMapper objects to Dagger through one shared factory that needs no
 * inputs.
 */
package com.jalvirix.rumian.capability.playback.mapper;

import dagger.internal.Factory;

public final class PlaybackUiStateMapper_Factory implements Factory<PlaybackUiStateMapper> {
  @Override
  public PlaybackUiStateMapper get() {
    // Each call builds a fresh mapper, because only the factory object is shared and the mapper is
    // not.
    return newInstance();
  }

  public static PlaybackUiStateMapper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PlaybackUiStateMapper newInstance() {
    return new PlaybackUiStateMapper();
  }

  // Lazily created shared factory; the mapper has no dependencies.
  private static final class InstanceHolder {
    private static final PlaybackUiStateMapper_Factory INSTANCE = new PlaybackUiStateMapper_Factory();
  }
}
