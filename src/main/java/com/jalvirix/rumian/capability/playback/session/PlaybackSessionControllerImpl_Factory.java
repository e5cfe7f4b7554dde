/*
 * Builds PlaybackSessionControllerImpl objects from an AudioPlaybackManager and a
 * PlaybackNavigator, each taken from a Dagger Provider. get() resolves the manager first and then
 * the navigator. create and newInstance take the same two inputs in the same order.
 */
package com.jalvirix.rumian.capability.playback.session;

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaybackSessionControllerImpl_Factory implements Factory<PlaybackSessionControllerImpl> {
  private final Provider<AudioPlaybackManager> playbackManagerProvider;

  /**
   * Typed on the PlaybackNavigator interface, so whichever implementation is bound for it reaches
   * the controller.
   */
  private final Provider<PlaybackNavigator> playbackNavigatorProvider;

  public PlaybackSessionControllerImpl_Factory(
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<PlaybackNavigator> playbackNavigatorProvider) {
    this.playbackManagerProvider = playbackManagerProvider;
    this.playbackNavigatorProvider = playbackNavigatorProvider;
  }

  @Override
  public PlaybackSessionControllerImpl get() {
    // Both providers are resolved on every call, so nothing here shares a controller between
    // callers.
    return newInstance(playbackManagerProvider.get(), playbackNavigatorProvider.get());
  }

  public static PlaybackSessionControllerImpl_Factory create(
      Provider<AudioPlaybackManager> playbackManagerProvider,
      Provider<PlaybackNavigator> playbackNavigatorProvider) {
    return new PlaybackSessionControllerImpl_Factory(playbackManagerProvider, playbackNavigatorProvider);
  }

  public static PlaybackSessionControllerImpl newInstance(AudioPlaybackManager playbackManager,
      PlaybackNavigator playbackNavigator) {
    return new PlaybackSessionControllerImpl(playbackManager, playbackNavigator);
  }
}
