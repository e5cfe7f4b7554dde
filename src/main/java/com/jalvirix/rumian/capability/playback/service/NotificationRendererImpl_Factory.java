/*
 * Builds NotificationRendererImpl objects, feeding each one a NotificationArtworkLoader taken from
 * a Dagger Provider. The provider is typed on the interface, so the renderer receives whichever
 * loader the binding selects.
 */
package com.jalvirix.rumian.capability.playback.service;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationRendererImpl_Factory implements Factory<NotificationRendererImpl> {
  /**
   * Typed as the NotificationArtworkLoader interface rather than an implementation, so the
   * renderer never depends on a concrete loader.
   */
  private final Provider<NotificationArtworkLoader> artworkLoaderProvider;

  public NotificationRendererImpl_Factory(
      Provider<NotificationArtworkLoader> artworkLoaderProvider) {
    this.artworkLoaderProvider = artworkLoaderProvider;
  }

  @Override
  public NotificationRendererImpl get() {
    // The loader is resolved on each call, so every renderer gets what the loader binding yields
    // at that moment.
    return newInstance(artworkLoaderProvider.get());
  }

  public static NotificationRendererImpl_Factory create(
      Provider<NotificationArtworkLoader> artworkLoaderProvider) {
    return new NotificationRendererImpl_Factory(artworkLoaderProvider);
  }

  public static NotificationRendererImpl newInstance(NotificationArtworkLoader artworkLoader) {
    return new NotificationRendererImpl(artworkLoader);
  }
}
