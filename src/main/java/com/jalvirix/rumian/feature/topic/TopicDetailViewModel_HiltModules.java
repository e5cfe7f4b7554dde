/*
 * Registers TopicDetailViewModel in two class-keyed multibinding maps. BindsModule maps the class
 * to the view model binding as a ViewModel, and KeyModule maps the same class to true. Both use
 * LazyClassKey, so the key class loads only when a map is read.
 */
package com.jalvirix.rumian.feature.topic;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TopicDetailViewModel_HiltModules {
  private TopicDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TopicDetailViewModel.class)
    public abstract ViewModel binds(TopicDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TopicDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
