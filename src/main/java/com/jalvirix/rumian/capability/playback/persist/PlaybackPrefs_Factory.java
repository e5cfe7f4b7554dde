/*
 * Builds PlaybackPrefs from a Context that a Dagger Provider supplies.
 */
package com.jalvirix.rumian.capability.playback.persist;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaybackPrefs_Factory implements Factory<PlaybackPrefs> {
  private final Provider<Context> contextProvider;

  public PlaybackPrefs_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PlaybackPrefs get() {
    // The Context is fetched from the provider on every call, so its binding's scope decides
    // whether successive prefs share one Context.
    return newInstance(contextProvider.get());
  }

  public static PlaybackPrefs_Factory create(Provider<Context> contextProvider) {
    return new PlaybackPrefs_Factory(contextProvider);
  }

  /**
   * Lets a caller that already holds a Context skip the provider.
   */
  public static PlaybackPrefs newInstance(Context context) {
    return new PlaybackPrefs(context);
  }
}
