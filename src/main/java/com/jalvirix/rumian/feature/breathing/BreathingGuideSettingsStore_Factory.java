/*
 * Supplies BreathingGuideSettingsStore objects by reading a Context from its provider and handing
 * it to the store's constructor.
 */
package com.jalvirix.rumian.feature.breathing;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BreathingGuideSettingsStore_Factory implements Factory<BreathingGuideSettingsStore> {
  private final Provider<Context> contextProvider;

  public BreathingGuideSettingsStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BreathingGuideSettingsStore get() {
    // The factory holds no store of its own, so each call here constructs a separate store around
    // whatever Context the provider returns.
    return newInstance(contextProvider.get());
  }

  public static BreathingGuideSettingsStore_Factory create(Provider<Context> contextProvider) {
    return new BreathingGuideSettingsStore_Factory(contextProvider);
  }

  public static BreathingGuideSettingsStore newInstance(Context context) {
    return new BreathingGuideSettingsStore(context);
  }
}
