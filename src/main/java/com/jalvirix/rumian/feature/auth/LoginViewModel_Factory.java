/*
 * Creates LoginViewModel instances for Dagger from four dependencies: an auth repository, a WeChat
 * auth manager, a privacy consent manager and a user session manager. The factory stores only
 * Provider handles and resolves all four on every get call, so whether view models share those
 * objects depends on the scoping of the bindings passed to create.
 */
package com.jalvirix.rumian.feature.auth;

import com.jalvirix.rumian.core.network.UserSessionManager;
import com.jalvirix.rumian.core.privacy.PrivacyConsentManager;
import com.jalvirix.rumian.data.repository.auth.AuthRepository;
import com.jalvirix.rumian.feature.auth.wechat.WechatAuthManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * The four provider fields are set once in the constructor and never reassigned, which makes the
   * factory reusable across many get calls.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<WechatAuthManager> wechatAuthManagerProvider;

  private final Provider<PrivacyConsentManager> privacyConsentManagerProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  public LoginViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<WechatAuthManager> wechatAuthManagerProvider,
      Provider<PrivacyConsentManager> privacyConsentManagerProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.wechatAuthManagerProvider = wechatAuthManagerProvider;
    this.privacyConsentManagerProvider = privacyConsentManagerProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  @Override
  public LoginViewModel get() {
    // The providers are queried in constructor order, once per call, and the results go straight
    // to newInstance without being cached.
    return newInstance(authRepositoryProvider.get(), wechatAuthManagerProvider.get(), privacyConsentManagerProvider.get(), userSessionManagerProvider.get());
  }

  /**
   * A new factory is returned on every call; no shared instance is kept, unlike the no-argument
   * factories.
   */
  public static LoginViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<WechatAuthManager> wechatAuthManagerProvider,
      Provider<PrivacyConsentManager> privacyConsentManagerProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new LoginViewModel_Factory(authRepositoryProvider, wechatAuthManagerProvider, privacyConsentManagerProvider, userSessionManagerProvider);
  }

  /**
   * Static path that skips providers; arguments must follow the LoginViewModel constructor order.
   */
  public static LoginViewModel newInstance(AuthRepository authRepository,
      WechatAuthManager wechatAuthManager, PrivacyConsentManager privacyConsentManager,
      UserSessionManager userSessionManager) {
    return new LoginViewModel(authRepository, wechatAuthManager, privacyConsentManager, userSessionManager);
  }
}
