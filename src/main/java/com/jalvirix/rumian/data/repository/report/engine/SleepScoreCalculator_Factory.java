/*
 * Supplies SleepScoreCalculator objects to Dagger through one shared factory, and each get call
 * builds a fresh calculator with its no-argument constructor.
 */
package com.jalvirix.rumian.data.repository.report.engine;

import dagger.internal.Factory;

public final class SleepScoreCalculator_Factory implements Factory<SleepScoreCalculator> {
  @Override
  public SleepScoreCalculator get() {
    return newInstance();
  }

  public static SleepScoreCalculator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SleepScoreCalculator newInstance() {
    return new SleepScoreCalculator();
  }

  /**
   * The holder class creates the factory lazily on the first create call, and class initialization
   * keeps it to a single instance.
   */
  private static final class InstanceHolder {
    private static final SleepScoreCalculator_Factory INSTANCE = new SleepScoreCalculator_Factory();
  }
}
