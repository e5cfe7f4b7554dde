/*
 * Builds SessionStateMapper objects from a Context that a Dagger Provider supplies. The Context is
 * only fetched when get() runs.
 */
package com.jalvirix.rumian.capability.playback.session;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionStateMapper_Factory implements Factory<SessionStateMapper> {
  private final Provider<Context> contextProvider;

  public SessionStateMapper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionStateMapper get() {
    // A new mapper is constructed on each call with the Context the provider returns at that
    // moment.
    return newInstance(contextProvider.get());
  }

  public static SessionStateMapper_Factory create(Provider<Context> contextProvider) {
    return new SessionStateMapper_Factory(contextProvider);
  }

  public static SessionStateMapper newInstance(Context context) {
    return new SessionStateMapper(context);
  }
}
