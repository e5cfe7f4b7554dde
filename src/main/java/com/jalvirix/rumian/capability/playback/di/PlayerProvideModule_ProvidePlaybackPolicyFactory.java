/*
 * Exposes the result of PlayerProvideModule.INSTANCE.providePlaybackPolicy() as a Dagger factory;
 * the factory itself is one lazily created instance held in the nested class.
 */
package com.jalvirix.rumian.capability.playback.di;

import com.jalvirix.rumian.capability.playback.policy.PlaybackPolicy;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlayerProvideModule_ProvidePlaybackPolicyFactory implements Factory<PlaybackPolicy> {
  @Override
  public PlaybackPolicy get() {
    return providePlaybackPolicy();
  }

  public static PlayerProvideModule_ProvidePlaybackPolicyFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PlaybackPolicy providePlaybackPolicy() {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // null is never passed on.
    return Preconditions.checkNotNullFromProvides(PlayerProvideModule.INSTANCE.providePlaybackPolicy());
  }

  private static final class InstanceHolder {
    private static final PlayerProvideModule_ProvidePlaybackPolicyFactory INSTANCE = new PlayerProvideModule_ProvidePlaybackPolicyFactory();
  }
}
