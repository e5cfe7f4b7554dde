/*
 * Hands out a new PlaybackReducer on each get() call; the factory itself is a single instance,
 * created the first time create() reads the holder class.
 */
package com.jalvirix.rumian.capability.playback.event;

import dagger.internal.Factory;

public final class PlaybackReducer_Factory implements Factory<PlaybackReducer> {
  @Override
  public PlaybackReducer get() {
    return newInstance();
  }

  public static PlaybackReducer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PlaybackReducer newInstance() {
    return new PlaybackReducer();
  }

  private static final class InstanceHolder {
    private static final PlaybackReducer_Factory INSTANCE = new PlaybackReducer_Factory();
  }
}
