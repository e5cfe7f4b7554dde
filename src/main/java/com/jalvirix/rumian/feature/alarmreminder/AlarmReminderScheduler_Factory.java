/*
 * Builds AlarmReminderScheduler instances for Dagger, taking the Context from the held provider on
 * each get() call. The static create and newInstance helpers let callers build the factory, or the
 * scheduler itself, directly.
 */
package com.jalvirix.rumian.feature.alarmreminder;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmReminderScheduler_Factory implements Factory<AlarmReminderScheduler> {
  private final Provider<Context> contextProvider;

  public AlarmReminderScheduler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlarmReminderScheduler get() {
    // Each call asks the provider again and builds a new scheduler, so nothing is cached here.
    return newInstance(contextProvider.get());
  }

  public static AlarmReminderScheduler_Factory create(Provider<Context> contextProvider) {
    return new AlarmReminderScheduler_Factory(contextProvider);
  }

  public static AlarmReminderScheduler newInstance(Context context) {
    return new AlarmReminderScheduler(context);
  }
}
