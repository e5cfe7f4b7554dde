/*
 * Builds AlarmRingtonePlayer instances for Dagger, pulling a Context from the held provider on
 * each get() call and passing it to the constructor through the static newInstance method.
 */
package com.jalvirix.rumian.capability.alarm;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmRingtonePlayer_Factory implements Factory<AlarmRingtonePlayer> {
  private final Provider<Context> contextProvider;

  public AlarmRingtonePlayer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlarmRingtonePlayer get() {
    // Looks up the Context again and builds a new player on every call; this class caches no
    // instance.
    return newInstance(contextProvider.get());
  }

  public static AlarmRingtonePlayer_Factory create(Provider<Context> contextProvider) {
    return new AlarmRingtonePlayer_Factory(contextProvider);
  }

  public static AlarmRingtonePlayer newInstance(Context context) {
    return new AlarmRingtonePlayer(context);
  }
}
