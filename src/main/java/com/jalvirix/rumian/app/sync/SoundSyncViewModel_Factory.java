/*
 * Builds SoundSyncViewModel instances for Dagger from one ContentSyncCoordinator provider. The
 * coordinator is resolved in get, not in create, and then passed to newInstance, which runs the
 * constructor.
 */
package com.jalvirix.rumian.app.sync;

import com.jalvirix.rumian.data.repository.content.ContentSyncCoordinator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SoundSyncViewModel_Factory implements Factory<SoundSyncViewModel> {
  private final Provider<ContentSyncCoordinator> coordinatorProvider;

  public SoundSyncViewModel_Factory(Provider<ContentSyncCoordinator> coordinatorProvider) {
    this.coordinatorProvider = coordinatorProvider;
  }

  /**
   * A new view model comes back on each call; whether the coordinator is shared depends on its
   * binding.
   */
  @Override
  public SoundSyncViewModel get() {
    return newInstance(coordinatorProvider.get());
  }

  public static SoundSyncViewModel_Factory create(
      Provider<ContentSyncCoordinator> coordinatorProvider) {
    return new SoundSyncViewModel_Factory(coordinatorProvider);
  }

  public static SoundSyncViewModel newInstance(ContentSyncCoordinator coordinator) {
    return new SoundSyncViewModel(coordinator);
  }
}
