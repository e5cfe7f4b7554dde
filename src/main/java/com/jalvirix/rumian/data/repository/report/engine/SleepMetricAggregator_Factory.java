/*
 * Supplies SleepMetricAggregator objects to Dagger through one shared factory, and each get call
 * builds a fresh aggregator with its no-argument constructor.
 */
package com.jalvirix.rumian.data.repository.report.engine;

import dagger.internal.Factory;

public final class SleepMetricAggregator_Factory implements Factory<SleepMetricAggregator> {
  @Override
  public SleepMetricAggregator get() {
    return newInstance();
  }

  public static SleepMetricAggregator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SleepMetricAggregator newInstance() {
    return new SleepMetricAggregator();
  }

  /**
   * The holder class delays building the factory until create is first called, so a single
   * instance exists once it is used.
   */
  private static final class InstanceHolder {
    private static final SleepMetricAggregator_Factory INSTANCE = new SleepMetricAggregator_Factory();
  }
}
