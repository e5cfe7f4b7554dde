/*
 * Supplies SleepWindowEstimator objects to Dagger through one shared factory, and each get call
 * builds a fresh estimator with its no-argument constructor.
 */
package com.jalvirix.rumian.data.repository.report.engine;

import dagger.internal.Factory;

public final class SleepWindowEstimator_Factory implements Factory<SleepWindowEstimator> {
  @Override
  public SleepWindowEstimator get() {
    return newInstance();
  }

  public static SleepWindowEstimator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SleepWindowEstimator newInstance() {
    return new SleepWindowEstimator();
  }

  /**
   * The holder class builds the factory only when create is first called, and class initialization
   * ensures a single instance.
   */
  private static final class InstanceHolder {
    private static final SleepWindowEstimator_Factory INSTANCE = new SleepWindowEstimator_Factory();
  }
}
