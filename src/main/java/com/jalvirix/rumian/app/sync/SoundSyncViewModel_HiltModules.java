/*
 * Registers SoundSyncViewModel with Hilt under its class key. BindsModule maps that key to the
 * injected instance as a ViewModel. KeyModule maps it to a constant true, so only the key's
 * presence carries meaning.
 */
package com.jalvirix.rumian.app.sync;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SoundSyncViewModel_HiltModules {
  private SoundSyncViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SoundSyncViewModel.class)
    public abstract ViewModel binds(SoundSyncViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SoundSyncViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
