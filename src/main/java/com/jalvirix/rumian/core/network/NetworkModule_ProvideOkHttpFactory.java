/*
 * Dagger Factory for OkHttpClient: get() collects an AuthInterceptor and a Context from their
 * providers and passes both to the static provideOkHttp, which delegates to
 * NetworkModule.provideOkHttp.
 */
package com.jalvirix.rumian.core.network;

import android.content.Context;
import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideOkHttpFactory implements Factory<OkHttpClient> {
  private final Provider<AuthInterceptor> authInterceptorProvider;
  private final Provider<Context> contextProvider;

  public NetworkModule_ProvideOkHttpFactory(Provider<AuthInterceptor> authInterceptorProvider, Provider<Context> contextProvider) {
    this.authInterceptorProvider = authInterceptorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // Both providers are queried on every get(), in argument order: the interceptor first, then
    // the context.
    return provideOkHttp(authInterceptorProvider.get(), contextProvider.get());
  }

  public static NetworkModule_ProvideOkHttpFactory create(Provider<AuthInterceptor> authInterceptorProvider, Provider<Context> contextProvider) {
    return new NetworkModule_ProvideOkHttpFactory(authInterceptorProvider, contextProvider);
  }

  public static OkHttpClient provideOkHttp(AuthInterceptor authInterceptor, Context context) {
    // A null from the module method makes checkNotNullFromProvides throw instead of injecting
    // null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttp(authInterceptor, context));
  }
}
