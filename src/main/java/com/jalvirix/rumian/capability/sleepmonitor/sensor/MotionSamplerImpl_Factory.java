/*
 * Builds MotionSamplerImpl objects for Dagger; each get call resolves a Context from the stored
 * provider and passes it to the sampler's constructor.
 */
package com.jalvirix.rumian.capability.sleepmonitor.sensor;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MotionSamplerImpl_Factory implements Factory<MotionSamplerImpl> {
  private final Provider<Context> contextProvider;

  public MotionSamplerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MotionSamplerImpl get() {
    return newInstance(contextProvider.get());
  }

  public static MotionSamplerImpl_Factory create(Provider<Context> contextProvider) {
    // Allocates a new factory on each call, and the Context is not resolved until get runs.
    return new MotionSamplerImpl_Factory(contextProvider);
  }

  public static MotionSamplerImpl newInstance(Context context) {
    return new MotionSamplerImpl(context);
  }
}
