/*
 * Creates AudioEngine objects from a Context and a MediaCacheManager, both looked up from their
 * providers when get() runs. The static newInstance builds an engine directly from values the
 * caller already holds.
 */
package com.jalvirix.rumian.capability.playback.engine;

import android.content.Context;

import com.jalvirix.rumian.capability.playback.cache.MediaCacheManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioEngine_Factory implements Factory<AudioEngine> {
  private final Provider<Context> contextProvider;

  private final Provider<MediaCacheManager> mediaCacheManagerProvider;

  public AudioEngine_Factory(Provider<Context> contextProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider) {
    this.contextProvider = contextProvider;
    this.mediaCacheManagerProvider = mediaCacheManagerProvider;
  }

  @Override
  public AudioEngine get() {
    // Asks both providers on each call, Context first; if the cache manager provider builds new
    // objects, each engine gets its own cache manager.
    return newInstance(contextProvider.get(), mediaCacheManagerProvider.get());
  }

  public static AudioEngine_Factory create(Provider<Context> contextProvider,
      Provider<MediaCacheManager> mediaCacheManagerProvider) {
    return new AudioEngine_Factory(contextProvider, mediaCacheManagerProvider);
  }

  public static AudioEngine newInstance(Context context, MediaCacheManager mediaCacheManager) {
    return new AudioEngine(context, mediaCacheManager);
  }
}
