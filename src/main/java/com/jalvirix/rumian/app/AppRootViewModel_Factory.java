/*
 * Builds AppRootViewModel instances for Dagger from four providers held since construction. get()
 * resolves the user session, playback and sound preview managers at once, but passes the sleep
 * session provider itself, so the view model decides when, and how often, a SleepSessionManager is
 * obtained. The static create and newInstance offer the same two steps without an existing
 * factory.
 */
package com.jalvirix.rumian.app;

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.capability.playback.preview.SoundPreviewManager;
import com.jalvirix.rumian.capability.playback.session.SleepSessionManager;
import com.jalvirix.rumian.core.network.UserSessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppRootViewModel_Factory implements Factory<AppRootViewModel> {
  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<SleepSessionManager> sleepSessionManagerProvider;

  private final Provider<AudioPlaybackManager> playbackProvider;

  private final Provider<SoundPreviewManager> soundPreviewManagerProvider;

  public AppRootViewModel_Factory(Provider<UserSessionManager> userSessionManagerProvider,
      Provider<SleepSessionManager> sleepSessionManagerProvider,
      Provider<AudioPlaybackManager> playbackProvider,
      Provider<SoundPreviewManager> soundPreviewManagerProvider) {
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.sleepSessionManagerProvider = sleepSessionManagerProvider;
    this.playbackProvider = playbackProvider;
    this.soundPreviewManagerProvider = soundPreviewManagerProvider;
  }

  @Override
  public AppRootViewModel get() {
    // Each call resolves the three providers again and builds a separate view model; the sleep
    // session provider stays unresolved to match the Provider parameter of newInstance.
    return newInstance(userSessionManagerProvider.get(), sleepSessionManagerProvider, playbackProvider.get(), soundPreviewManagerProvider.get());
  }

  public static AppRootViewModel_Factory create(
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<SleepSessionManager> sleepSessionManagerProvider,
      Provider<AudioPlaybackManager> playbackProvider,
      Provider<SoundPreviewManager> soundPreviewManagerProvider) {
    return new AppRootViewModel_Factory(userSessionManagerProvider, sleepSessionManagerProvider, playbackProvider, soundPreviewManagerProvider);
  }

  /**
   * Takes three resolved managers plus a Provider for the sleep session manager, so the caller
   * must not resolve that one first.
   */
  public static AppRootViewModel newInstance(UserSessionManager userSessionManager,
      Provider<SleepSessionManager> sleepSessionManagerProvider, AudioPlaybackManager playback,
      SoundPreviewManager soundPreviewManager) {
    return new AppRootViewModel(userSessionManager, sleepSessionManagerProvider, playback, soundPreviewManager);
  }
}
