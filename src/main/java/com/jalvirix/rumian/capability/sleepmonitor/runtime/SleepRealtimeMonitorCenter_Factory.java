/*
 * Provides SleepRealtimeMonitorCenter objects through Dagger's Factory interface; get builds a new
 * center through its no-argument constructor on every call, while create returns one shared
 * factory.
 */
package com.jalvirix.rumian.capability.sleepmonitor.runtime;

import dagger.internal.Factory;

public final class SleepRealtimeMonitorCenter_Factory implements Factory<SleepRealtimeMonitorCenter> {
  @Override
  public SleepRealtimeMonitorCenter get() {
    return newInstance();
  }

  public static SleepRealtimeMonitorCenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SleepRealtimeMonitorCenter newInstance() {
    return new SleepRealtimeMonitorCenter();
  }

  private static final class InstanceHolder {
    /**
     * Initialised the first time InstanceHolder is accessed.
     */
    private static final SleepRealtimeMonitorCenter_Factory INSTANCE = new SleepRealtimeMonitorCenter_Factory();
  }
}
