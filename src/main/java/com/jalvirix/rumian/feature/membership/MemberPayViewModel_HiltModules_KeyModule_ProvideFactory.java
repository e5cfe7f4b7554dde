/*
 * Returns KeyModule's constant true as a Dagger Factory and boxes it into a Boolean on every get.
 * A single stateless instance is shared through create.
 */
package com.jalvirix.rumian.feature.membership;

import dagger.internal.Factory;

public final class MemberPayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MemberPayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemberPayViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created lazily when create is first called; class initialization makes this happen exactly
     * once across threads.
     */
    private static final MemberPayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemberPayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
