/*
 * Builds PlaybackNavigatorImpl objects from three Dagger Providers: an AudioPlaybackManager, a
 * ContentPlaybackLauncher and a MixPlaybackLauncher. get() resolves the providers in that order
 * and passes the results to newInstance, which calls the constructor with the same order. create
 * wraps the providers in a new factory. newInstance builds a navigator from objects the caller
 * already has.
 */
package com.jalvirix.rumian.capability.playback.session;

import com.jalvirix.rumian.capability.playback.launcher.ContentPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.launcher.MixPlaybackLauncher;
import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaybackNavigatorImpl_Factory implements Factory<PlaybackNavigatorImpl> {
  /**
   * Providers are held, not resolved, so creating the factory builds none of the three
   * dependencies.
   */
  private final Provider<AudioPlaybackManager> playbackProvider;

  private final Provider<ContentPlaybackLauncher> contentLauncherProvider;

  private final Provider<MixPlaybackLauncher> mixLauncherProvider;

  public PlaybackNavigatorImpl_Factory(Provider<AudioPlaybackManager> playbackProvider,
      Provider<ContentPlaybackLauncher> contentLauncherProvider,
      Provider<MixPlaybackLauncher> mixLauncherProvider) {
    this.playbackProvider = playbackProvider;
    this.contentLauncherProvider = contentLauncherProvider;
    this.mixLauncherProvider = mixLauncherProvider;
  }

  @Override
  public PlaybackNavigatorImpl get() {
    // All three providers are called on every invocation, and a throwing provider stops the call
    // before any navigator is created.
    return newInstance(playbackProvider.get(), contentLauncherProvider.get(), mixLauncherProvider.get());
  }

  public static PlaybackNavigatorImpl_Factory create(Provider<AudioPlaybackManager> playbackProvider,
      Provider<ContentPlaybackLauncher> contentLauncherProvider,
      Provider<MixPlaybackLauncher> mixLauncherProvider) {
    return new PlaybackNavigatorImpl_Factory(playbackProvider, contentLauncherProvider, mixLauncherProvider);
  }

  public static PlaybackNavigatorImpl newInstance(AudioPlaybackManager playback,
      ContentPlaybackLauncher contentLauncher, MixPlaybackLauncher mixLauncher) {
    // Parameter order mirrors the PlaybackNavigatorImpl constructor. All three types differ, so a
    // wrong order fails to compile.
    return new PlaybackNavigatorImpl(playback, contentLauncher, mixLauncher);
  }
}
