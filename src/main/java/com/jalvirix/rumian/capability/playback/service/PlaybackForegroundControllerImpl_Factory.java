/*
 * Builds PlaybackForegroundControllerImpl objects from a Context that a Dagger Provider supplies.
 * create only stores the provider, and the Context is fetched later inside get().
 */
package com.jalvirix.rumian.capability.playback.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaybackForegroundControllerImpl_Factory implements Factory<PlaybackForegroundControllerImpl> {
  private final Provider<Context> contextProvider;

  public PlaybackForegroundControllerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PlaybackForegroundControllerImpl get() {
    // Each call constructs a new controller. Whether several controllers share one Context depends
    // on how the Context binding is scoped.
    return newInstance(contextProvider.get());
  }

  public static PlaybackForegroundControllerImpl_Factory create(Provider<Context> contextProvider) {
    return new PlaybackForegroundControllerImpl_Factory(contextProvider);
  }

  /**
   * Static path for callers holding a Context already, bypassing the provider.
   */
  public static PlaybackForegroundControllerImpl newInstance(Context context) {
    return new PlaybackForegroundControllerImpl(context);
  }
}
