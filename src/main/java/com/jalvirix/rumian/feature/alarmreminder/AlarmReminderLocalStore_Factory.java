/*
 * Creates AlarmReminderLocalStore instances for Dagger, giving each one the Android Context taken
 * from the injected provider.
 */
package com.jalvirix.rumian.feature.alarmreminder;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmReminderLocalStore_Factory implements Factory<AlarmReminderLocalStore> {
  private final Provider<Context> contextProvider;

  public AlarmReminderLocalStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlarmReminderLocalStore get() {
    // The context is fetched on every call, so which Context the store receives depends entirely
    // on the binding behind the provider.
    return newInstance(contextProvider.get());
  }

  public static AlarmReminderLocalStore_Factory create(Provider<Context> contextProvider) {
    return new AlarmReminderLocalStore_Factory(contextProvider);
  }

  public static AlarmReminderLocalStore newInstance(Context context) {
    return new AlarmReminderLocalStore(context);
  }
}
