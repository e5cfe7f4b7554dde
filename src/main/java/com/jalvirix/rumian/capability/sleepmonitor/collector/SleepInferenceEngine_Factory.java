/*
 * Supplies SleepInferenceEngine objects through Dagger's Factory interface, and each get call
 * constructs a new engine with no arguments.
 */
package com.jalvirix.rumian.capability.sleepmonitor.collector;

import dagger.internal.Factory;

public final class SleepInferenceEngine_Factory implements Factory<SleepInferenceEngine> {
  @Override
  public SleepInferenceEngine get() {
    return newInstance();
  }

  public static SleepInferenceEngine_Factory create() {
    // Only one factory instance exists; it is created when InstanceHolder is first loaded and is
    // returned on every call.
    return InstanceHolder.INSTANCE;
  }

  public static SleepInferenceEngine newInstance() {
    return new SleepInferenceEngine();
  }

  private static final class InstanceHolder {
    private static final SleepInferenceEngine_Factory INSTANCE = new SleepInferenceEngine_Factory();
  }
}
