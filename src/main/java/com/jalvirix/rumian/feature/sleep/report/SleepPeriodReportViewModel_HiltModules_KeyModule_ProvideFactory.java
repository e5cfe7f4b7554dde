/*
 * Exposes the constant flag from KeyModule.provide through Dagger's Factory interface, using one
 * shared instance that holds no state.
 */
package com.jalvirix.rumian.feature.sleep.report;

import dagger.internal.Factory;

public final class SleepPeriodReportViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SleepPeriodReportViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The JVM creates the INSTANCE field when InstanceHolder is first used, and every later call
    // returns that same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SleepPeriodReportViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SleepPeriodReportViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SleepPeriodReportViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
