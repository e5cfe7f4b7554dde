/*
 * Supplies PhonePlacementAnalyzer objects through Dagger's Factory interface, and each get call
 * builds a fresh analyzer that needs no dependencies.
 */
package com.jalvirix.rumian.capability.sleepmonitor.collector;

import dagger.internal.Factory;

public final class PhonePlacementAnalyzer_Factory implements Factory<PhonePlacementAnalyzer> {
  @Override
  public PhonePlacementAnalyzer get() {
    return newInstance();
  }

  public static PhonePlacementAnalyzer_Factory create() {
    // The nested holder delays creating the shared factory until first use, and every call hands
    // back that one instance.
    return InstanceHolder.INSTANCE;
  }

  public static PhonePlacementAnalyzer newInstance() {
    return new PhonePlacementAnalyzer();
  }

  private static final class InstanceHolder {
    private static final PhonePlacementAnalyzer_Factory INSTANCE = new PhonePlacementAnalyzer_Factory();
  }
}
