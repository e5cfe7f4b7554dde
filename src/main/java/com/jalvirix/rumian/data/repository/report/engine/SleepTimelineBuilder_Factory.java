/*
 * Supplies SleepTimelineBuilder objects to Dagger through one shared factory, and each get call
 * builds a fresh builder with its no-argument constructor.
 */
package com.jalvirix.rumian.data.repository.report.engine;

import dagger.internal.Factory;

public final class SleepTimelineBuilder_Factory implements Factory<SleepTimelineBuilder> {
  @Override
  public SleepTimelineBuilder get() {
    return newInstance();
  }

  public static SleepTimelineBuilder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SleepTimelineBuilder newInstance() {
    return new SleepTimelineBuilder();
  }

  /**
   * The holder class postpones building the factory until create runs, and the same instance is
   * returned every time after that.
   */
  private static final class InstanceHolder {
    private static final SleepTimelineBuilder_Factory INSTANCE = new SleepTimelineBuilder_Factory();
  }
}
