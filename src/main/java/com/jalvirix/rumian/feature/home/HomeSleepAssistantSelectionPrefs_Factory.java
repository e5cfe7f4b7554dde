/*
 * Creates HomeSleepAssistantSelectionPrefs for Dagger from a Context provider. The context is
 * fetched on each get() call rather than at construction, and each call builds a new prefs object
 * through newInstance().
 */
package com.jalvirix.rumian.feature.home;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeSleepAssistantSelectionPrefs_Factory implements Factory<HomeSleepAssistantSelectionPrefs> {
  private final Provider<Context> contextProvider;

  public HomeSleepAssistantSelectionPrefs_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HomeSleepAssistantSelectionPrefs get() {
    return newInstance(contextProvider.get());
  }

  public static HomeSleepAssistantSelectionPrefs_Factory create(
      Provider<Context> contextProvider) {
    return new HomeSleepAssistantSelectionPrefs_Factory(contextProvider);
  }

  /**
   * Lets callers that already have a Context build the prefs without a provider; get() routes
   * through this method.
   */
  public static HomeSleepAssistantSelectionPrefs newInstance(Context context) {
    return new HomeSleepAssistantSelectionPrefs(context);
  }
}
