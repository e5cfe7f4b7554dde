/*
 * Builds SearchHistoryStore objects for Dagger by handing a Context from the stored provider to
 * the store's constructor.
 */
package com.jalvirix.rumian.feature.search;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchHistoryStore_Factory implements Factory<SearchHistoryStore> {
  private final Provider<Context> contextProvider;

  public SearchHistoryStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SearchHistoryStore get() {
    // The provider is asked again on each call and no store is cached, so every get returns a new
    // SearchHistoryStore.
    return newInstance(contextProvider.get());
  }

  public static SearchHistoryStore_Factory create(Provider<Context> contextProvider) {
    return new SearchHistoryStore_Factory(contextProvider);
  }

  public static SearchHistoryStore newInstance(Context context) {
    return new SearchHistoryStore(context);
  }
}
