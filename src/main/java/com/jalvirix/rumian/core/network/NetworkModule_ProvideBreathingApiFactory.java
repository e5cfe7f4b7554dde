/*
 * Dagger Factory for BreathingApiService: get() takes the Retrofit from its provider and hands it
 * to the static provideBreathingApi, which calls NetworkModule.provideBreathingApi.
 */
package com.jalvirix.rumian.core.network;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideBreathingApiFactory implements Factory<BreathingApiService> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideBreathingApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BreathingApiService get() {
    // Each get() asks the provider for a Retrofit again; any reuse depends on how that provider is
    // bound.
    return provideBreathingApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideBreathingApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideBreathingApiFactory(retrofitProvider);
  }

  public static BreathingApiService provideBreathingApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideBreathingApi(retrofit));
  }
}
