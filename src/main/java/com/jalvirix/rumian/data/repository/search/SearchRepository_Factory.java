/*
 * Creates SearchRepository instances for Dagger, passing each one the ApiService taken from the
 * injected provider. No instance is cached, so every get call returns a new repository.
 */
package com.jalvirix.rumian.data.repository.search;

import com.jalvirix.rumian.core.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchRepository_Factory implements Factory<SearchRepository> {
  private final Provider<ApiService> apiServiceProvider;

  public SearchRepository_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public SearchRepository get() {
    // The provider is resolved per call, so the service's scoping decides whether repositories
    // share an ApiService.
    return newInstance(apiServiceProvider.get());
  }

  public static SearchRepository_Factory create(Provider<ApiService> apiServiceProvider) {
    return new SearchRepository_Factory(apiServiceProvider);
  }

  public static SearchRepository newInstance(ApiService apiService) {
    return new SearchRepository(apiService);
  }
}
