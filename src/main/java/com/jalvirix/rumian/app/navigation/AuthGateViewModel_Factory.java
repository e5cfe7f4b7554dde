/*
 * Builds AuthGateViewModel instances for Dagger from a single UserSessionManager provider. get
 * reads the provider at call time and passes the result to newInstance, which invokes the
 * constructor; create only wraps the provider and resolves nothing.
 */
package com.jalvirix.rumian.app.navigation;

import com.jalvirix.rumian.core.network.UserSessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthGateViewModel_Factory implements Factory<AuthGateViewModel> {
  private final Provider<UserSessionManager> userSessionManagerProvider;

  public AuthGateViewModel_Factory(Provider<UserSessionManager> userSessionManagerProvider) {
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  /**
   * Each call yields a new view model, even when the provider returns the same session manager.
   */
  @Override
  public AuthGateViewModel get() {
    return newInstance(userSessionManagerProvider.get());
  }

  public static AuthGateViewModel_Factory create(
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new AuthGateViewModel_Factory(userSessionManagerProvider);
  }

  public static AuthGateViewModel newInstance(UserSessionManager userSessionManager) {
    return new AuthGateViewModel(userSessionManager);
  }
}
