/*
 * Adapts the module's provideSleepMonitorNotificationFactory method to Dagger's Factory interface.
 * On each call, get takes a Context from the stored provider, passes it to the module's INSTANCE
 * and checks the result for null before returning it.
 */
package com.jalvirix.rumian.capability.sleepmonitor.di;

import android.content.Context;

import com.jalvirix.rumian.capability.sleepmonitor.service.SleepMonitorNotificationFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SleepMonitorProvideModule_ProvideSleepMonitorNotificationFactoryFactory implements Factory<SleepMonitorNotificationFactory> {
  private final Provider<Context> contextProvider;

  public SleepMonitorProvideModule_ProvideSleepMonitorNotificationFactoryFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SleepMonitorNotificationFactory get() {
    return provideSleepMonitorNotificationFactory(contextProvider.get());
  }

  public static SleepMonitorProvideModule_ProvideSleepMonitorNotificationFactoryFactory create(
      Provider<Context> contextProvider) {
    return new SleepMonitorProvideModule_ProvideSleepMonitorNotificationFactoryFactory(contextProvider);
  }

  public static SleepMonitorNotificationFactory provideSleepMonitorNotificationFactory(
      Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a missing notification factory fails here instead of later where it is used.
    return Preconditions.checkNotNullFromProvides(SleepMonitorProvideModule.INSTANCE.provideSleepMonitorNotificationFactory(context));
  }
}
