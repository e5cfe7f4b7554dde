/*
 * Supplies MonitorPowerScheduler objects through Dagger's Factory interface, building a new one on
 * each get call through its no-argument constructor.
 */
package com.jalvirix.rumian.capability.sleepmonitor.collector;

import dagger.internal.Factory;

public final class MonitorPowerScheduler_Factory implements Factory<MonitorPowerScheduler> {
  @Override
  public MonitorPowerScheduler get() {
    return newInstance();
  }

  public static MonitorPowerScheduler_Factory create() {
    // The holder class creates this stateless factory the first time it is touched, and every
    // later call returns that same instance.
    return InstanceHolder.INSTANCE;
  }

  public static MonitorPowerScheduler newInstance() {
    return new MonitorPowerScheduler();
  }

  private static final class InstanceHolder {
    private static final MonitorPowerScheduler_Factory INSTANCE = new MonitorPowerScheduler_Factory();
  }
}
