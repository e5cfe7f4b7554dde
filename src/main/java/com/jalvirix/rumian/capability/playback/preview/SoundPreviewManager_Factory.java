/*
 * Creates SoundPreviewManager objects from three Dagger Providers: a SoundDao, a
 * PlaybackResourceRepository and an AudioPlaybackManager. get() resolves each provider in that
 * order and hands the results to newInstance, which calls the constructor in the same order.
 * create wraps a set of providers in a new factory. newInstance lets a caller pass ready-made
 * objects without any provider.
 */
package com.jalvirix.rumian.capability.playback.preview;

import com.jalvirix.rumian.capability.playback.manager.AudioPlaybackManager;
import com.jalvirix.rumian.core.database.dao.SoundDao;
import com.jalvirix.rumian.data.repository.content.PlaybackResourceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SoundPreviewManager_Factory implements Factory<SoundPreviewManager> {
  /**
   * Providers are stored here and not resolved, so constructing the factory creates none of the
   * three dependencies.
   */
  private final Provider<SoundDao> soundDaoProvider;

  private final Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider;

  private final Provider<AudioPlaybackManager> playbackManagerProvider;

  public SoundPreviewManager_Factory(Provider<SoundDao> soundDaoProvider,
      Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider,
      Provider<AudioPlaybackManager> playbackManagerProvider) {
    this.soundDaoProvider = soundDaoProvider;
    this.playbackResourceRepositoryProvider = playbackResourceRepositoryProvider;
    this.playbackManagerProvider = playbackManagerProvider;
  }

  @Override
  public SoundPreviewManager get() {
    // Providers are resolved left to right on each call, and nothing is cached here, so each
    // manager receives whatever instances the bindings hand out at that moment.
    return newInstance(soundDaoProvider.get(), playbackResourceRepositoryProvider.get(), playbackManagerProvider.get());
  }

  public static SoundPreviewManager_Factory create(Provider<SoundDao> soundDaoProvider,
      Provider<PlaybackResourceRepository> playbackResourceRepositoryProvider,
      Provider<AudioPlaybackManager> playbackManagerProvider) {
    return new SoundPreviewManager_Factory(soundDaoProvider, playbackResourceRepositoryProvider, playbackManagerProvider);
  }

  public static SoundPreviewManager newInstance(SoundDao soundDao,
      PlaybackResourceRepository playbackResourceRepository,
      AudioPlaybackManager playbackManager) {
    // Argument order must match the SoundPreviewManager constructor. The three parameters have
    // distinct types, so passing them in the wrong order fails to compile.
    return new SoundPreviewManager(soundDao, playbackResourceRepository, playbackManager);
  }
}
