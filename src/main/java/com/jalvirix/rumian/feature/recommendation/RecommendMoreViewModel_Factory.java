/*
 * Wires RecommendMoreViewModel for Dagger from a SavedStateHandle, a UserSessionManager and a
 * HomeTopicRepository. The constructor and create() only keep the three providers. get() resolves
 * them and forwards the values to newInstance, the only place that calls the view model's
 * constructor.
 */
package com.jalvirix.rumian.feature.recommendation;

import androidx.lifecycle.SavedStateHandle;

import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.data.repository.home.HomeTopicRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds RecommendMoreViewModel. Each get() reads all three providers and creates a new instance.
 */
public final class RecommendMoreViewModel_Factory implements Factory<RecommendMoreViewModel> {
  /**
   * The SavedStateHandle comes through a provider like the other dependencies. Each view model
   * therefore gets whatever handle the provider returns when get() runs, not one captured when the
   * factory was built.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  private final Provider<HomeTopicRepository> homeTopicRepositoryProvider;

  public RecommendMoreViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<HomeTopicRepository> homeTopicRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.homeTopicRepositoryProvider = homeTopicRepositoryProvider;
  }

  @Override
  public RecommendMoreViewModel get() {
    // The argument order must match the view model's constructor: saved state first, then the
    // session manager, then the topic repository.
    return newInstance(savedStateHandleProvider.get(), userSessionManagerProvider.get(), homeTopicRepositoryProvider.get());
  }

  public static RecommendMoreViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<HomeTopicRepository> homeTopicRepositoryProvider) {
    return new RecommendMoreViewModel_Factory(savedStateHandleProvider, userSessionManagerProvider, homeTopicRepositoryProvider);
  }

  /**
   * Builds the view model directly from values that are already resolved, with no providers
   * involved. Its parameters follow the constructor order.
   */
  public static RecommendMoreViewModel newInstance(SavedStateHandle savedStateHandle,
      UserSessionManager userSessionManager, HomeTopicRepository homeTopicRepository) {
    return new RecommendMoreViewModel(savedStateHandle, userSessionManager, homeTopicRepository);
  }
}
