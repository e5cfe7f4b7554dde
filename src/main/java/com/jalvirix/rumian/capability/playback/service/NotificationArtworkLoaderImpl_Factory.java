/*
 * Builds NotificationArtworkLoaderImpl objects from a Context that a Dagger Provider supplies. The
 * provider is only called inside get(), not when the factory is created.
 */
package com.jalvirix.rumian.capability.playback.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationArtworkLoaderImpl_Factory implements Factory<NotificationArtworkLoaderImpl> {
  private final Provider<Context> contextProvider;

  public NotificationArtworkLoaderImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationArtworkLoaderImpl get() {
    // A fresh loader is built on every call. Any sharing of one loader has to come from the
    // binding's scope, not from this factory.
    return newInstance(contextProvider.get());
  }

  public static NotificationArtworkLoaderImpl_Factory create(Provider<Context> contextProvider) {
    return new NotificationArtworkLoaderImpl_Factory(contextProvider);
  }

  /**
   * Passes the Context straight to the constructor for callers that already hold one.
   */
  public static NotificationArtworkLoaderImpl newInstance(Context context) {
    return new NotificationArtworkLoaderImpl(context);
  }
}
