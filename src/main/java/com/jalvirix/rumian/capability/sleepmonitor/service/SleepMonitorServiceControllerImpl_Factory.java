/*
 * Builds SleepMonitorServiceControllerImpl objects for Dagger. The constructor stores a Context
 * provider, and every get call resolves it and passes the Context to newInstance, which calls the
 * controller's constructor.
 */
package com.jalvirix.rumian.capability.sleepmonitor.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SleepMonitorServiceControllerImpl_Factory implements Factory<SleepMonitorServiceControllerImpl> {
  private final Provider<Context> contextProvider;

  public SleepMonitorServiceControllerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SleepMonitorServiceControllerImpl get() {
    return newInstance(contextProvider.get());
  }

  public static SleepMonitorServiceControllerImpl_Factory create(
      Provider<Context> contextProvider) {
    return new SleepMonitorServiceControllerImpl_Factory(contextProvider);
  }

  /**
   * Lets a caller that already holds a Context build a controller directly, without a factory or
   * provider.
   */
  public static SleepMonitorServiceControllerImpl newInstance(Context context) {
    return new SleepMonitorServiceControllerImpl(context);
  }
}
