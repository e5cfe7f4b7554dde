/*
 * Assembles a MediaCacheManager from four dependencies, each held as a provider: an Android
 * Context, an OkHttp client, the ApiService and the MediaCacheDao. get() resolves all four in
 * constructor order and passes them to newInstance, which calls the constructor. The constructor
 * and create() only store the providers, so no dependency is resolved until get() runs.
 */
package com.jalvirix.rumian.capability.playback.cache;

import android.content.Context;

import com.jalvirix.rumian.core.database.dao.MediaCacheDao;
import com.jalvirix.rumian.core.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class MediaCacheManager_Factory implements Factory<MediaCacheManager> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<MediaCacheDao> mediaCacheDaoProvider;

  public MediaCacheManager_Factory(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<ApiService> apiServiceProvider,
      Provider<MediaCacheDao> mediaCacheDaoProvider) {
    this.contextProvider = contextProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.mediaCacheDaoProvider = mediaCacheDaoProvider;
  }

  @Override
  public MediaCacheManager get() {
    // Every call resolves all four providers again and returns a new manager, so this class by
    // itself never shares one manager between callers.
    return newInstance(contextProvider.get(), okHttpClientProvider.get(), apiServiceProvider.get(), mediaCacheDaoProvider.get());
  }

  public static MediaCacheManager_Factory create(Provider<Context> contextProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<ApiService> apiServiceProvider,
      Provider<MediaCacheDao> mediaCacheDaoProvider) {
    return new MediaCacheManager_Factory(contextProvider, okHttpClientProvider, apiServiceProvider, mediaCacheDaoProvider);
  }

  public static MediaCacheManager newInstance(Context context, OkHttpClient okHttpClient,
      ApiService apiService, MediaCacheDao mediaCacheDao) {
    return new MediaCacheManager(context, okHttpClient, apiService, mediaCacheDao);
  }
}
