/*
 * Exposes the constant flag from KeyModule.provide through Dagger's Factory interface, using one
 * shared instance that holds no state.
 */
package com.jalvirix.rumian.feature.sleep.report;

import dagger.internal.Factory;

public final class SleepReportListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SleepReportListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The JVM creates INSTANCE when InstanceHolder is first used, and every call returns that same
    // object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SleepReportListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final SleepReportListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SleepReportListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
