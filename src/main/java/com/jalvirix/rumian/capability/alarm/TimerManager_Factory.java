/*
 * Supplies new TimerManager objects, which need no dependencies; create() hands back one shared
 * factory held in a lazily loaded nested class.
 */
package com.jalvirix.rumian.capability.alarm;

import dagger.internal.Factory;

public final class TimerManager_Factory implements Factory<TimerManager> {
  @Override
  public TimerManager get() {
    return newInstance();
  }

  public static TimerManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TimerManager newInstance() {
    return new TimerManager();
  }

  /**
   * The holder class defers building the factory until create() first reads it.
   */
  private static final class InstanceHolder {
    private static final TimerManager_Factory INSTANCE = new TimerManager_Factory();
  }
}
