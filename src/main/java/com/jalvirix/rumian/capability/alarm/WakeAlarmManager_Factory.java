/*
 * Produces WakeAlarmManager objects for Dagger, each built from the Context that its provider
 * returns at the moment get() is called.
 */
package com.jalvirix.rumian.capability.alarm;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WakeAlarmManager_Factory implements Factory<WakeAlarmManager> {
  private final Provider<Context> contextProvider;

  public WakeAlarmManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WakeAlarmManager get() {
    return newInstance(contextProvider.get());
  }

  /**
   * create() only wraps the provider, while newInstance skips providers entirely for callers that
   * already hold a Context.
   */
  public static WakeAlarmManager_Factory create(Provider<Context> contextProvider) {
    return new WakeAlarmManager_Factory(contextProvider);
  }

  public static WakeAlarmManager newInstance(Context context) {
    return new WakeAlarmManager(context);
  }
}
