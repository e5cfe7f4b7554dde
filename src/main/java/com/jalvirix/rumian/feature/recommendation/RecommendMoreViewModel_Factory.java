package com.jalvirix.rumian.feature.recommendation;

import androidx.lifecycle.SavedStateHandle;

import com.jalvirix.rumian.core.network.UserSessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds RecommendMoreViewModel. Each get() reads both providers and creates a new instance.
 */
public final class RecommendMoreViewModel_Factory implements Factory<RecommendMoreViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  public RecommendMoreViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  @Override
  public RecommendMoreViewModel get() {
    // The view model receives whatever handle savedStateHandleProvider returns on this call, and
    // sees only that handle's saved state.
    return newInstance(savedStateHandleProvider.get(), userSessionManagerProvider.get());
  }

  public static RecommendMoreViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new RecommendMoreViewModel_Factory(savedStateHandleProvider, userSessionManagerProvider);
  }

  public static RecommendMoreViewModel newInstance(SavedStateHandle savedStateHandle,
      UserSessionManager userSessionManager) {
    return new RecommendMoreViewModel(savedStateHandle, userSessionManager);
  }
}
