/*
 * Supplies SleepEpochClassifier objects to Dagger through one shared factory, and each get call
 * builds a fresh classifier with its no-argument constructor.
 */
package com.jalvirix.rumian.data.repository.report.engine;

import dagger.internal.Factory;

public final class SleepEpochClassifier_Factory implements Factory<SleepEpochClassifier> {
  @Override
  public SleepEpochClassifier get() {
    return newInstance();
  }

  public static SleepEpochClassifier_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SleepEpochClassifier newInstance() {
    return new SleepEpochClassifier();
  }

  /**
   * The holder class defers creating the factory until create first runs, and class initialization
   * guarantees a single instance.
   */
  private static final class InstanceHolder {
    private static final SleepEpochClassifier_Factory INSTANCE = new SleepEpochClassifier_Factory();
  }
}
