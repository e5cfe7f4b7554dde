/*
 * Creates AppVisibilityObserver instances for Dagger and hands each observer the
 * SleepSessionManager provider itself, not a resolved manager.
 */
package com.jalvirix.rumian.capability.sleepmonitor.lifecycle;

import com.jalvirix.rumian.capability.playback.session.SleepSessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppVisibilityObserver_Factory implements Factory<AppVisibilityObserver> {
  private final Provider<SleepSessionManager> sleepSessionManagerProvider;

  public AppVisibilityObserver_Factory(Provider<SleepSessionManager> sleepSessionManagerProvider) {
    this.sleepSessionManagerProvider = sleepSessionManagerProvider;
  }

  @Override
  public AppVisibilityObserver get() {
    // The provider is passed unresolved, so a manager is only obtained when the observer calls get
    // on it, not when the observer is built.
    return newInstance(sleepSessionManagerProvider);
  }

  public static AppVisibilityObserver_Factory create(
      Provider<SleepSessionManager> sleepSessionManagerProvider) {
    return new AppVisibilityObserver_Factory(sleepSessionManagerProvider);
  }

  /**
   * Takes the provider, not a manager, to match the observer's constructor.
   */
  public static AppVisibilityObserver newInstance(
      Provider<SleepSessionManager> sleepSessionManagerProvider) {
    return new AppVisibilityObserver(sleepSessionManagerProvider);
  }
}
